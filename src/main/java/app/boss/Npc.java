/*
 * Enemy combatant for boss fights, configured from ini files named by npcPath. initialize reads
 * sprite size, image list and skill entries from the NPC section and, when a level is given,
 * copies that level-table row into stats before setting up the sprite. beginRandomAttack later
 * matches a roll against the loaded skill ranges to start a plain attack or a skill, storing the
 * skill's value in attackValue for BattleManager to deal.
 */
package app.boss;

import app.sprite.DigitAnimator;
import app.sprite.ImageBank;
import app.sprite.Position;
import app.util.ConfigReader;
import app.util.ResourceReader;
import app.util.StringSplitter;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class Npc extends BossMonster
{
	/**
	 * Image indices parsed from the PngList entry.
	 */
	private int[]				pngList;
	private int					pngWidth, pngHeight;	
	public  int					attackValue;        // 현재 공격에 사용할 스킬 값
	
	/**
	 * Number of filled entries in the four skill tables below, which hold ten each.
	 */
	private int					skillCount;
	// 난수가 rangeMin 초과, rangeMax 이하이면 해당 스킬이 발동된다
	private int[]				skillIds;
	private int[]				rangeMin;
	private int[]				rangeMax;
	private int[]				skillValues;
	
	
	public Npc(int gameLevel)
	{
		this.skillIds   = new int[10];
		this.rangeMin   = new int[10];
		this.rangeMax   = new int[10];
		this.skillValues   = new int[10];
	}

	/**
	 * Every entry whose range holds rand starts: id 0 a plain attack, any other id a skill after
	 * its value goes into attackValue. Example: ranges (0,6] id 0 and (6,10] id 73 value 40, rand
	 * 8 starts skill 73 with attackValue 40. The loop doesn't stop at a match, and a roll outside
	 * every range starts nothing.
	 */
	public final void beginRandomAttack(int rand, int iStartX, int iStartY) {
		int		  i = 0;
		System.out.print(new StringBuffer().append("\niRandom ").append(rand).toString());
		for( i = 0; i < this.skillCount; i++)
		{
			if ((this.rangeMin[i] < rand) && (rand <= this.rangeMax[i]))
			{
				if (this.skillIds[i] == 0)
				{
					this.beginAttack(4, iStartX, iStartY);
				}
				else
				{
					this.attackValue = this.skillValues[i];
					
					this.performAttack(this.skillIds[i], 4, iStartX, iStartY);
				}
			}
        }
	}

	/**
	 * Reads /object/<npcPath>_D.ini, drops a byte order mark and splits it into CRLF rows; a read
	 * error is passed on so initialize returns false.
	 */
	private void loadLevelTable(String npcPath) throws IOException {
		String s;
		
		s      = "";
		try
		{
			s = new ResourceReader().readResource(new StringBuffer().append("/object/").append(npcPath).append("_D.ini").toString());
		}
		catch (IOException ex)
		{
			throw ex;
		}
		
		if(s.charAt(0) == 0xfeff)
		{
			s = s.substring(1, s.length());
		}
    	
    	this.levelTable = StringSplitter.split(s, "\r\n");
	}

	public final boolean initialize(byte kind, String npcName, String npcPath, int level, ImageBank iCharacterLibrary, ImageBank iMagicLibrary, Position iPosition, int iStartX, int iStartY, DigitAnimator iHitDigits, DigitAnimator iCriticalDigits)
	{	
		int[]             pngList = { 199 };
		int               reservedX  = 30,
	                      reservedY  = 6;
		ConfigReader      config;
		String[]          stringList;
		String[]          skillFields;
		
		this.skillCount = 0;
		
		try
		{
	    	config = new ConfigReader();
	    	
	    	this.name        = npcName;
	    	this.pngWidth    = Integer.parseInt(config.lookupValue(new StringBuffer().append("/object/").append(npcPath).append(".ini").toString(), "NPC", "PngWidth"));
	    	this.pngHeight   = Integer.parseInt(config.lookupValue(new StringBuffer().append("/object/").append(npcPath).append(".ini").toString(), "NPC", "PngHeight"));

	    	int    haveSkill;
	    	int    i, j, id, value, max, min;

	    	haveSkill      = Integer.parseInt(config.lookupValue(new StringBuffer().append("/object/").append(npcPath).append(".ini").toString(), "NPC", "HaveSkill"));
	    	stringList      = StringSplitter.split(config.lookupValue(new StringBuffer().append("/object/").append(npcPath).append(".ini").toString(), "NPC", "PngList"), "*");
	    	this.pngList = new int[stringList.length];
	    		    	
	    	for( i = 0; i < stringList.length; i++)
	    	{ 
	    		this.pngList[i] = Integer.parseInt(stringList[i]);
	    	}
	    	
	    	if(level != -1) // 레벨이 지정된 경우 레벨 표에서 능력치를 읽는다
	    	{
	    		this.loadLevelTable(npcPath);

	    		// level is 1-based; fields map as in Hero's level rows, plus field 9 into
	    		// stats[11] and field 8 into stats[12].
	    		stringList = StringSplitter.split(this.levelTable[level - 1], "|");

	    		this.stats[0]  = level;
	    		this.stats[5]  = Integer.parseInt(stringList[0]);
	    		this.stats[6]  = Integer.parseInt(stringList[1]);
	    		this.stats[7]  = Integer.parseInt(stringList[3]);
	    		this.stats[8]  = Integer.parseInt(stringList[4]);
	    		this.stats[10] = Integer.parseInt(stringList[6]);
	    		this.stats[11] = Integer.parseInt(stringList[9]);
	    		
	    		this.stats[9] = Integer.parseInt(stringList[5]);
	    		
	    		this.stats[3]   = Integer.parseInt(stringList[7]);
	    		this.stats[4]   = Integer.parseInt(stringList[7]);
	    		this.stats[1]   = Integer.parseInt(stringList[2]);
	    		this.stats[2]   = Integer.parseInt(stringList[2]);
	    		this.stats[12]  = Integer.parseInt(stringList[8]);
	    	}
	    	else
	    	{
	    		// Without a level only stats[11] and stats[12] are set here.
	    		this.stats[11] = 0;
	    		this.stats[12] = 0;
	    	}
	    	
	    	// Each 'Skill<i>' entry is a level bound then '#'-separated 'id*min*max*value' items;
	    	// only the first entry whose bound exceeds level is loaded, then the loop stops. With
	    	// bound 5, level 3 loads it and level 5 skips on to the next entry.
	    	for( i = 0; i < haveSkill; i++)
	    	{
	    		stringList = StringSplitter.split(config.lookupValue(new StringBuffer().append("/object/").append(npcPath).append(".ini").toString(), "NPC", new StringBuffer().append("Skill").append(i).toString()), "#");
	            
	            if(level < Integer.parseInt(stringList[0]))
	            {
	            	for( j = 0; j < stringList.length - 1; j++ )
	            	{
	            		skillFields = StringSplitter.split(stringList[j + 1], "*");

	            		id    = Integer.parseInt(skillFields[0]);
	            		min   = Integer.parseInt(skillFields[1]);
	            		max   = Integer.parseInt(skillFields[2]);
	            		value = Integer.parseInt(skillFields[3]);

	            		this.skillIds[this.skillCount]		  = id;
	            		this.rangeMin[this.skillCount]		  = min;
	            		this.rangeMax[this.skillCount]		  = max;
	            		this.skillValues[this.skillCount]		  = value;
            	
	            		this.skillCount++;
	            	}
	            	break;
	            }
	    	}
		}
		
		catch (IOException ex)
		{
			return false;
		}
		
		// Sprite setup runs only after the ini data loaded; the local {199} list with 30 and 6
		// fills the same arguments Hero passes.
		if (!super.initialize(kind, iCharacterLibrary, iMagicLibrary, this.pngList, this.pngWidth, this.pngHeight, pngList, reservedX, reservedY, iPosition, iStartX, iStartY, iHitDigits, iCriticalDigits))
		{
			return false;
		}
		
		this.position.setOffset(0, 4800);
		this.position.setAnchor(140, 200);
		
		this.storeFrame((byte) 0, 0, 1, 4, (byte) 2);
		this.storeFrame((byte) 2, 1, 1, 4, (byte) 2);
		this.storeFrame((byte) 3, 1, 1, 4, (byte) 2);
		this.storeFrame((byte) 4, 2, 3, 4, (byte) 1);
		this.storeFrame((byte) 5, 2, 2, 4, (byte) 2);
		this.storeFrame((byte) 6, 3, 3, 4, (byte) 2);
		this.storeFrame((byte) 26, 4, 4, 3, (byte) 1);
		
		return true;
	}
	
	public final void onTick()
	{
		super.onTick();
	}
	
	/**
	 * Nothing is drawn once getDoneState() reports 1.
	 */
	public final void paint(Graphics graphs)
	{
		if(this.getDoneState() == 1)
		{
			return;
		}
		
		super.paint(graphs);
	}
	
	/**
	 * Also zeroes attackValue, the amount performAction deals for skill kinds.
	 */
	public final void reset()
	{
		super.reset();
		this.setControl((byte) 0);
		this.attackValue = 0;
	}
	
	public final void release()
	{
		super.release();
	}
	
}
