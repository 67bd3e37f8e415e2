/*
 * Gives a button press feedback and turns a completed tap into a ButtonCallback call: touching
 * down tints the touched actor and all its descendants gray and plays an optional sound, and
 * releasing restores white and notifies the callback only when the release lands on the listener's
 * actor.
 */
package com.mivinia.common.input;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.widget.AdIdProvider;

public final class ClickFeedbackListener extends InputListener {
    /**
     * Passed back to the callback as is; it need not be the actor the listener is attached to.
     */
    private AdIdProvider button;
    private ButtonCallback callback;
    private String soundName;

    public ClickFeedbackListener(AdIdProvider button, ButtonCallback callback, String soundName) {
        this.button = button;
        this.callback = callback;
        this.soundName = soundName;
    }

    @Override
    public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        this.tint(event.getTarget(), Color.GRAY);
        if(this.soundName != null && this.soundName.length() > 0) {
            SoundManager.getInstance().playSound(this.soundName);
        }

        // Returning true claims the touch, so scene2d delivers the matching touchUp to this
        // listener.
        return true;
    }

    @Override
    public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Fires only if the release still lands on the listener's actor, whose coordinates x and y
        // are in, so sliding off cancels the click.
        if(event.getListenerActor().hit(x, y, true) != null) {
            if(this.callback != null) {
                this.callback.onClick(this.button);
            }
        }

        // Runs whether or not the click fired, so a cancelled press never stays gray.
        this.tint(event.getTarget(), Color.WHITE);
    }

    private void tint(Actor actor, Color color) {
        actor.setColor(color);
        if(actor instanceof Group) {
            for (Actor child : ((Group)actor).getChildren()) {
                this.tint(child, color);
            }
        }

    }
}
