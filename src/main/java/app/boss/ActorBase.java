/*
 * Base for battle sprites on a scroll sprite: it forwards frame setup, skips painting while
 * inactive or not visible, and turns each setDelay call made while active into a delay change
 * followed by one subclass onTick step.
 */
package app.boss;

import app.sprite.ImageBank;
import app.sprite.Position;
import app.sprite.ScrollSprite;

import javax.microedition.lcdui.Graphics;

public abstract class ActorBase extends ScrollSprite
{
	private boolean       active;
	
	public ActorBase()
	{
		this.active = true;
	}
	
	public final boolean initialize(byte type, ImageBank iLibrary, int[] iMotions, int iSpriteWidth, int iSpriteHeight, Position iPosition)
	{
		if (!super.setFrames(iLibrary, iMotions, iSpriteWidth, iSpriteHeight, iPosition))
		{
			return false;
		}
		
		return true;
	}
	
	public abstract void onTick();
	
	public void paint(Graphics graphs)
	{
		if (!active)
		{
			return;
		}
		if (!super.isVisible())
		{
			return;
		}
		
		super.paint(graphs);
	}
	
	public void reset()
	{
		super.reset();
		this.active = true;
	}
	
	public void release()
	{
		super.release();
	}
	
	public void setDelay(int iDelay)
	{
		if (!active)
		{
			return;
		}
		
		super.setDelay(iDelay);
		
		// So every accepted setDelay also advances the actor by one tick.
		onTick();
	}
}
