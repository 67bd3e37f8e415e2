/*
 * A rotating group holds the ball ready to fire (currentBall) and a preview ball (nextBall), both
 * drawn beneath the shooter image. The colour flags must be set and prepareBalls called before
 * takeBall, which hands out the current ball and moves the preview forward. fireSpecial swaps in a
 * special ball: a copy flies from a given point into the shooter, and ready stays false until it
 * lands. aimAt rotates the group toward a screen point using the centre cached by setBounds.
 * createNextBall draws RollBall levels from the LevelScreen's random slot index, limited to the
 * enabled colours.
 */
package com.dorroto.candy.blast.legend.actors.shooter;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.mivinia.common.assets.SoundManager;
import com.mivinia.common.assets.TextureCache;
import com.dorroto.candy.blast.legend.actors.ball.BallGroup;
import com.dorroto.candy.blast.legend.actors.ball.RollBall;
import com.dorroto.candy.blast.legend.actors.ball.RollBallType;
import com.dorroto.candy.blast.legend.sound.SoundPaths;
import com.dorroto.candy.blast.legend.gameplay.LevelScreen;

public final class Shooter extends Group{
	/**
	 * The LevelScreen supplies random slot indices and screen-to-stage conversion, and it receives
	 * the flying bullet copies.
	 */
	private LevelScreen stage;
	private Image shooterImage;
	
	private BallGroup currentBall,nextBall;
	/**
	 * These are updated only by setBounds and are read by aimAt; they stay 0 until setBounds runs.
	 */
	private float centerX=0,centerY=0;
	
	/**
	 * false until prepareBalls has run. It is also cleared while a special ball is in flight and
	 * when every colour has been disabled.
	 */
	private boolean ready=false;
	
	private TextureCache assets=TextureCache.getInstance();						//纹理管理器

	private boolean allowColor0 = false;
	private boolean allowColor1 = false;
	private boolean allowColor2 = false;
	private boolean allowColor3 = false;
	private boolean allowColor4 = false;
	private boolean allowColor5 = false;
	
	/**
	 * Arrow balls still to be handed out by takeBall; fireSpecial sets this to 4.
	 */
	private int arrowCount = 0;

	/**
	 * The values 1–4 force a special ball type in createNextBall. Any other value, including the 5
	 * set here, rolls a colour ball.
	 */
	private int forcedType;
	
	private Vector2 aimPoint = new Vector2();
	
	public Shooter(LevelScreen game)
	{
		super();
		this.forcedType = 5;

		this.stage=game;
		shooterImage=new Image(assets.getRegion("shooter"));
		shooterImage.setOrigin(Align.center);
		addActor(shooterImage);
		
		this.setSize(shooterImage.getWidth(), shooterImage.getHeight());
		this.setOrigin(Align.center);
	}
	
	/**
	 * The preview is made before the current ball. Both go before shooterImage in child order, so
	 * the image draws over them.
	 */
	public void prepareBalls () {
		this.nextBall=createNextBall();
		nextBall.setPosition(60,(this.getHeight()-nextBall.getHeight())/2-1);
		addActorBefore(shooterImage,nextBall);
		
		loadBall(true);
		
		this.ready = true;
	}

	public void clearBalls()
	{
		this.removeActor(currentBall);
		this.removeActor(nextBall);
	}
	
	/**
	 * With create true a new ball is built and added as a child. With false the preview, already a
	 * child, is promoted. Either way the ball sits at x -30 and grows from scale 0 to 1 over 0.3
	 * s.
	 */
	private void loadBall(boolean create)
	{
		if(create)
		{
			currentBall=createNextBall();
		}
		else
		{
			currentBall=nextBall;
		}
		
		currentBall.setPosition(-30,(this.getHeight()-currentBall.getHeight())/2-1); 
		currentBall.setScale(0.0f);
		currentBall.addAction(Actions.sequence(
				Actions.scaleTo(1.0f, 1.0f, 0.3f)
				));
		if(create)
		{
		    addActorBefore(shooterImage,currentBall);
		}
	}
	
	/**
	 * Exchanges the colour levels of the current and preview balls, then replays the grow
	 * animation on the current ball and plays a sound. Nothing happens while the current ball is a
	 * special ball.
	 */
	public void swapBallColors () {
		if(this.currentBall instanceof RollBall )
		{
			int tmpLevel= ((RollBall)nextBall).getBallLevel();
			((RollBall)nextBall).setBallLevel(((RollBall)currentBall).getBallLevel());
			((RollBall)currentBall).setBallLevel(tmpLevel);
	
			currentBall.setScale(0.0f);
			currentBall.addAction(Actions.sequence(
					Actions.scaleTo(1.0f, 1.0f, 0.3f)
					));	
			
			SoundManager.getInstance().playSound(SoundPaths.change);
		}
	}
	
	/**
	 * 重置颜色
	 * */
	public void resetColorFlags()
	{
		allowColor0 = false;
		allowColor1 = false;
		allowColor2 = false;
		allowColor3 = false;
		allowColor4 = false;		
		allowColor5 = false;		
	}
	
	/**
	 * Indices outside 0–5 are ignored.
	 */
	public void enableColor(int colorIndex)
	{
		if(colorIndex==0)
			allowColor0 = true;
		if(colorIndex==1)
			allowColor1 = true;
		if(colorIndex==2)
			allowColor2 = true;
		if(colorIndex==3)
			allowColor3 = true;
		if(colorIndex==4)
			allowColor4 = true;
		if(colorIndex==5)
			allowColor5 = true;
	}
	
	@Override
    public void setBounds(float x, float y, float width, float height) {
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
        
        // The centre is in parent coordinates; for example, bounds (100, 40, 120, 60) give a
        // centre of (160, 70).
        centerX = width/2f + x;
        centerY = height/2f + y;
    }
	
	/**
	 * Returns the current ball and loads the next one. After an ARROW special, arrowCount 4 means
	 * this call yields five arrows in a row: the loaded one plus four created here. The fifth call
	 * promotes the preview.
	 */
	public BallGroup takeBall () {
        BallGroup result = currentBall;
        
        if (arrowCount>0) {
            // In this branch the preview is left untouched and stays queued for after the arrows.
            currentBall = new ArrowBall();
            currentBall.setPosition(0,(this.getHeight()-currentBall.getHeight())/2); 
            arrowCount--;
            addActor(currentBall);
        } else {
            loadBall(false);
	        nextBall=createNextBall();
	        nextBall.setPosition(60,(this.getHeight()-nextBall.getHeight())/2-1);
	        nextBall.toFront();
	        addActorBefore(shooterImage,nextBall);        	
        }
        
        return result;
    }
	
	/**
	 * Rotates the child's centre about the group origin by the group rotation, then adds the group
	 * position; scale is ignored. For example, rotation 90, origin (50, 25) and child centre (0,
	 * 25) give (50, -25) before the position is added.
	 */
	public Vector2 stageCenterOf (Actor actor) {
		float cos = MathUtils.cosDeg(this.getRotation());
		float sin = MathUtils.sinDeg(this.getRotation());
		float actorCenterX = actor.getX() + actor.getWidth() / 2f;
		float actorCenterY = actor.getY() + actor.getHeight() / 2f;
		float originX = this.getOriginX();
		float originY = this.getOriginY();
		float posX = this.getX() + ((actorCenterX - originX) * cos - (actorCenterY - originY) * sin + originX);
		float posY = cos * (actorCenterY - originY) + sin * (actorCenterX - originX) + originY + this.getY();
		return new Vector2(posX, posY);
	}
	
	public boolean isColorBall()
	{
		boolean res=false;
		if(!(currentBall instanceof ArrowBall)&&
				!(currentBall instanceof BombBall)&&
				!(currentBall instanceof ImageBall)&&
				!(currentBall instanceof FireBall))
			res=true;
		return res;
	}
	
	/**
	 * Types NOMARL, STOP, SLOWLYSPEED and BACK are ignored, and so is any call while the current
	 * ball is not a RollBall, so a special ball cannot be replaced this way. ARROW takes effect at
	 * once. LASER, BOOM and CAIQIU hide the new ball inside the shooter while a copy on the stage
	 * grows from (px, py) to 1.5× over 0.2 s, then flies 0.7 s with pow3 easing while shrinking
	 * back to 1× over 0.4 s.
	 */
	public void fireSpecial (float px, float py, final RollBallType special) {
		if ((special==RollBallType.NOMARL)||(special==RollBallType.STOP)||(special==RollBallType.SLOWLYSPEED)||(special==RollBallType.BACK)) return;
		
		if ((!(currentBall instanceof RollBall))) return;                  
		
		ready=false;
        
        if (currentBall!=null) currentBall.remove();
                
		if (special==RollBallType.ARROW) {
			currentBall = new ArrowBall();
			currentBall.setPosition(-40, (this.getHeight() - currentBall.getHeight()) / 2f);
			ready = true;
			arrowCount = 4;
		}
        
		if (special==RollBallType.LASER)
		{
	        currentBall=new FireBall();
	        currentBall.setVisible(false);
	        currentBall.setPosition(0,(this.getHeight()-currentBall.getHeight())/2);
	        // The landing point is fixed now, so rotating the shooter during the flight does not
	        // redirect the copy.
	        Vector2 destination  = stageCenterOf(currentBall);
	       
	        FireBall bullet = new FireBall();
	        bullet.setScale(1f);
	        bullet.setPosition(px,py,Align.center);
	        bullet.setRotation(this.getRotation());
	        stage.addActor(bullet);
	        
	        bullet.addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f, 0.2f),
				Actions.parallel(
		    		Actions.moveToAligned(destination.x,destination.y,Align.center, 0.7f, Interpolation.pow3),
		    		Actions.scaleTo(1.0f, 1.0f, 0.4f)
		    		),
	    		Actions.run(new Runnable() {
	        		@Override
	        		public void run() {  
	        			// This reads the currentBall field when the flight ends and reveals
	        			// whatever ball is held then.
	        			currentBall.setVisible(true);
						ready=true;
	        		}
		          }),
	    		    
				Actions.removeActor()
				));
		}
        
        if (special==RollBallType.BOOM)
        {        	
	        currentBall = new BombBall();
	        currentBall.setVisible(false);
	        currentBall.setPosition(-10,(this.getHeight()-currentBall.getHeight())/2);
	        Vector2 destination  = stageCenterOf(currentBall);
	        
	        BombBall bullet = new BombBall();
	        bullet.setScale(1f);
	        bullet.setPosition(px,py,Align.center);
	        bullet.setRotation(this.getRotation());
	        stage.addActor(bullet);
	        
	        bullet.addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f, 0.2f),
				Actions.parallel(
		    		Actions.moveToAligned(destination.x,destination.y,Align.center, 0.7f, Interpolation.pow3),
		    		Actions.scaleTo(1.0f, 1.0f, 0.4f)
		    		),
	    		Actions.run(new Runnable() {
	        		@Override
	        		public void run() {  
	        			currentBall.setVisible(true);
						ready=true;
						// BOOM and CAIQIU balls then spin 30° every 0.2 s, that is 150° per
						// second; the LASER ball does not spin.
						currentBall.addAction(Actions.forever(
							Actions.rotateBy(30, 0.2f)
						));	
	        		}
		          }),
	    		    
				Actions.removeActor()
				));
        }
        
        if (special==RollBallType.CAIQIU)
        {        	
	        currentBall = new ImageBall();
	        currentBall.setVisible(false);
	        currentBall.setPosition(10,(this.getHeight()-currentBall.getHeight())/2);
	        Vector2 destination  = stageCenterOf(currentBall);
	        
	        ImageBall bullet = new ImageBall();
	        bullet.setScale(1f);
	        bullet.setPosition(px,py,Align.center);
	        bullet.setRotation(this.getRotation());
	        stage.addActor(bullet);
	        
	        bullet.addAction(Actions.sequence(
				Actions.scaleTo(1.5f, 1.5f, 0.2f),
				Actions.parallel(
		    		Actions.moveToAligned(destination.x,destination.y,Align.center, 0.7f, Interpolation.pow3),
		    		Actions.scaleTo(1.0f, 1.0f, 0.4f)
		    		),
	    		Actions.run(new Runnable() {
	        		@Override
	        		public void run() {  
	        			currentBall.setVisible(true);
						ready=true;
						currentBall.addAction(Actions.forever(
							Actions.rotateBy(30, 0.2f)
						));	
	        		}
		          }),
	    		    
				Actions.removeActor()
				));
        }

    // The new ball becomes a child only here, after the old one was removed above.
    this.addActor(currentBall);    
	}
	
	
	public boolean isReady () {
		return ready;
	}
	
	public void aimAt (int screenX, int screenY) {
		aimPoint.set(screenX,screenY);
		aimPoint.set(stage.screenToStageCoordinates(aimPoint));
		
		float x = aimPoint.x;
		float y = aimPoint.y;
		
		// atan2 gives the angle from the centre to the aim point, plus 180°. A point directly
		// above gives 90 + 180 = 270°; a point straight to the left gives 360°, which is the same
		// as 0°.
		float degrees = MathUtils.atan2(y - centerY, x - centerX) * MathUtils.radDeg + 180f;
		
		this.setRotation(degrees);
	}
	
    /**
     * forcedType values 1–4 choose a special ball. Otherwise, with no colour enabled, level 0 is
     * used. With colours enabled, indices are drawn until one lands on an enabled level 0–5;
     * disabled or out-of-range draws are retried. This relies on randomSlotIndex eventually
     * returning an enabled index.
     */
    private BallGroup createNextBall()
    {
    	BallGroup nextBall = null;
        
    	if(this.forcedType == 1)
    	{
    		nextBall=new BombBall();
    	}else if(this.forcedType == 2)
    	{
    		nextBall=new ImageBall();
    	}else if(this.forcedType == 3)
    	{
    		nextBall=new ArrowBall();
    	}else if(this.forcedType == 4)
    	{
    		nextBall=new FireBall();
    	}
    	else
    	{
			// no color enabled: fall back to the first color
			if((!allowColor0) && (!allowColor1) && (!allowColor2) && (!allowColor3)&& (!allowColor4)&& (!allowColor5))
			{
				nextBall=new RollBall(0);
			}
	        
			while ((nextBall==null)) {
				int result=stage.randomSlotIndex();
				switch(result) {
				case 0:
					if(allowColor0)
					{
						nextBall=new RollBall(result);
					}
					break;
				case 1:
					if(allowColor1)
					{
						nextBall=new RollBall(result);
					}
					break;
				case 2:
					if(allowColor2)
					{
						nextBall=new RollBall(result);
					}
					break;
				case 3:
					if(allowColor3)
					{
						nextBall=new RollBall(result);
					}
					break;
				case 4:
					if(allowColor4)
					{
						nextBall=new RollBall(result);
					}		
					break;
				case 5:
					if(allowColor5)
					{
						nextBall=new RollBall(result);
					}
					break;					
				}
	        }
    	}
        
        return nextBall;
        }
    
    /**
     * Indices outside 0–5 change no flag. If no colour remains, ready is cleared and both balls
     * stay as they are. Otherwise a current or preview ball of the disabled level is replaced by a
     * fresh draw.
     */
    public void disableColor(int colorIndex)
	{
		switch(colorIndex)
		{
			case 0:
				allowColor0 = false;
				break;
			case 1:
				allowColor1 = false;
				break;
			case 2:
				allowColor2 = false;
				break;
			case 3:
				allowColor3 = false;
				break;
			case 4:
				allowColor4 = false;
				break;
			case 5:
				allowColor5 = false;
				break;					
		}
		
		if((!allowColor0) && (!allowColor1) && (!allowColor2) && (!allowColor3) && (!allowColor4) && (!allowColor5))
		{
			this.ready = false;
		}
		else
		{
			if(currentBall instanceof RollBall)
			{
				if(((RollBall)currentBall).getBallLevel() == colorIndex)
				{					
					this.removeActor(currentBall);
					loadBall(true);
				}
			}
			
			if(nextBall instanceof RollBall)
			{
				if(((RollBall)nextBall).getBallLevel() == colorIndex)
				{
					this.removeActor(nextBall);
					nextBall=createNextBall();
					// The preview is centred vertically as if it were 54 units tall, not by its
					// own height.
					nextBall.setPosition(60,(this.getHeight()-54)/2-1);
					addActorBefore(shooterImage,nextBall);
				}
			}
		}
	}    
    
	
}
