/*
 * A scene2d action that on each frame checks whether every track has a ball in its first half; it
 * does nothing while paused. Until the tracks are ready it releases pending balls on each track
 * and returns false to keep running, and once they are ready it enables input, schedules the
 * settle task at level speed if it is not already scheduled, and finishes.
 */
package com.dorroto.candy.blast.legend.gameplay;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.utils.Timer;

final class WaitReadyAction extends Action {
   private LevelScreen screen;

   WaitReadyAction(LevelScreen screen) {
	   super();
      this.screen = screen;
   }

   @Override
   public final boolean act(float delta) {
      boolean ready;

      if (this.screen.paused) {
         return false;
      } else {
         ready = this.screen.tracks[0].isBallInFirstHalf();
         if (this.screen.tracks.length == 2) {
            ready &= this.screen.tracks[1].isBallInFirstHalf();
         }

         if (ready) {
            this.screen.inputEnabled = true;

            if (!this.screen.settleTask.isScheduled()) {
               Timer.schedule(this.screen.settleTask, 0.0F, this.screen.level.getSpeed());
            }

            return true;
         } else {
            for (int i = 0; i < this.screen.tracks.length; ++i) {
               this.screen.tracks[i].releasePending();
            }

            return false;
         }
      }
   }
}
