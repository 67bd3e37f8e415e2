package com.mivinia.common.widget;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;

/** Wraps an actor so it can be configured with chained calls and then added to a stage.
 * The wrapped actor can still be used directly afterwards. */
public final class ActorBuilder<T extends Actor> {
	/**
	 * Set by setActor; every other method dereferences it, so setActor must come first.
	 */
	T actor;

	private Stage stage;

	public ActorBuilder(Stage stage) {
		this.stage = stage;
	}

	public ActorBuilder<T> setActor(T actor) {
		this.actor = actor;
		return this;
	}

	/** Adds the actor to the stage and returns the wrapped actor */
	public T build() {
		// Each call adds the actor to the stage again.
		stage.addActor(actor);
		return actor;
	}

	public ActorBuilder<T> addPressFeedback() {
		// normalColor is captured now. On release, the actor and its direct children all get this
		// colour, not their own earlier ones.
		final Color highlightColor = Color.GRAY;
		final Color normalColor = actor.getColor().cpy();

		actor.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (actor instanceof Group) {
					for (Actor a : ((Group) actor).getChildren()) {
						a.setColor(highlightColor);
					}
				}
				actor.setColor(highlightColor);
				// Returning true claims the touch, so touchUp is delivered to this listener.
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (actor instanceof Group) {
					for (Actor a : ((Group) actor).getChildren()) {
						a.setColor(normalColor);
					}
				}
				actor.setColor(normalColor);
			}
		});
		return this;
	}

	public ActorBuilder<T> setPosition(float x, float y) {
		actor.setPosition(x, y);
		return this;
	}

	public ActorBuilder<T> setPositionAligned(float x, float y, int align) {
		// align uses the Align constants to choose which point of the actor lands on (x, y).
		actor.setPosition(x, y, align);
		return this;
	}

	public ActorBuilder<T> setColor(Color col) {
		actor.setColor(col);
		return this;
	}

	public ActorBuilder<T> setName(String name) {
		actor.setName(name);
		return this;
	}
}
