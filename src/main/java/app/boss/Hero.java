/*
 * Player character for boss fights, built on BossMonster. The constructor sets starting stats and
 * loads a level table of '|'-separated rows; findLevelIndex maps a value to a 1-based row, and
 * setLevel or refresh copy that row into stats and then add bonuses from gameView's slot arrays.
 * loadSkills fills skillData and skillNames, which findSkillValue and BattleManager read to
 * resolve skill attacks. Pairs stats[1]/stats[2] and stats[3]/stats[4] hold a maximum and its
 * current value, which restore refills.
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

public final class Hero extends BossMonster
{
	public int			money;
	
	private int			frameWidth;
	private int			frameHeight;
	/**
	 * Up to five rows: column 2 is the skill value, 3 the target type (0 single, 1 all in
	 * BattleManager), 6 the id matched against selectedSkill, 7 the id requested in loadSkills.
	 */
	public int[][]		skillData;
	public String[][]	skillNames;
	public int			skillCount;
	
    private ResourceReader			resourceLoader;
	
	public Hero()
	{
		this.money      = 0;
		this.skillCount = 0;
		this.skillNames = new String[5][3];
		this.skillData  = new int[5][10];
		this.skillCount = 0;
		// Level-1 defaults, kept until setLevel loads a table row.
		this.stats[0]  = 1;
		this.stats[1]  = 105;
		this.stats[2]  = 105;
		this.stats[3]  = 50;
		this.stats[4]  = 50;
		this.stats[5]  = 35;
		this.stats[6]  = 25;
		this.stats[7]  = 1;
		this.stats[8]  = 1;
		this.stats[9]  = 25;
		this.stats[10] = 16;
		this.stats[11] = 0;
		
    	this.resourceLoader = new ResourceReader();
    	
    	String s;
    	
    	s = "";

    	try
		{
    		s = this.resourceLoader.readResource("/object/SunWuKong.ini");
		}
    	catch (IOException ex)
		{
		}
		
    	// Drops a leading byte order mark (U+FEFF) so the first row's first field parses as a
    	// number.
    	if (s.charAt(0) == 0xfeff)
    	{
    		s = s.substring(1, s.length());
    	}
    	
    	this.levelTable = StringSplitter.split(s, "\r\n");
	}
	
	/**
	 * Each slot with a name adds its value only for a matching type: slot 0 type 3 to stats[9],
	 * slot 1 type 4 to stats[10], slot 2 types 5, 6 or 7 to several stats together. Any other type
	 * adds nothing.
	 */
	private void applyBonuses(String[] bonusNames, int[] bonusTypes, int[] bonusValues)
	{
		if (bonusNames[0] != "")
		{
			if (bonusTypes[0] == 3)
			{
				this.stats[9] = this.stats[9] + bonusValues[0];
			}
		}
		
		if (bonusNames[1] != "")
		{
			if (bonusTypes[1] == 4)
			{
				this.stats[10] = this.stats[10] + bonusValues[1];
			}
		}
		
		if (bonusNames[2] != "")
		{
			if (bonusTypes[2] == 5)
			{
				this.stats[6] = this.stats[6] + bonusValues[2];
				this.stats[9] = this.stats[9] + bonusValues[2];
			}
			else if (bonusTypes[2] == 6)
			{
				this.stats[5] = this.stats[5] + bonusValues[2];
				this.stats[1] = this.stats[1] + bonusValues[2];
			}
			else if (bonusTypes[2] == 7)
			{
				this.stats[6] = this.stats[6] + bonusValues[2];
				this.stats[9] = this.stats[9] + bonusValues[2];
				this.stats[5] = this.stats[5] + bonusValues[2];
				this.stats[10] = this.stats[10] + bonusValues[2];
				this.stats[3] = this.stats[3] + bonusValues[2];
			}
		}
	}
	
	public final void restore() {
		this.stats[2] = this.stats[1];
		this.stats[4] = this.stats[3];
	}

	/**
	 * Returns column 2 of the first of skillCount rows whose column 6 equals requestedSkill, or -1
	 * if none does.
	 */
	public final int findSkillValue(int requestedSkill)
    {
    	for (int i = 0; i < this.skillCount; i++)
    	{
    		if (requestedSkill == this.skillData[i][6])
        	{
        		return this.skillData[i][2];
        	}
    	}
    	
    	return -1;
    }
	
	/**
	 * Field 9 of each row is that level's lowest value. Rows are checked in order and the first i
	 * with row i field 9 <= value <= row i+1 field 9 gives i+1, so a boundary value takes the
	 * lower level; at the last row a value below its threshold gives 1, else the row count.
	 * Thresholds 0, 100, 250: 150 gives 2, 100 gives 1, 300 gives 3.
	 */
	public final int findLevelIndex(int value)
    {
    	int i;
    	String[] labelA;
    	String[] labelB;
		for (i = 0; i < this.levelTable.length; i++)
    	{
    		labelA = StringSplitter.split(this.levelTable[i], "|");
			
    		if ((i + 1) >= this.levelTable.length)
    		{
    			return value < Integer.parseInt(labelA[9]) ? 1 : i + 1;
    		}
			
    		labelB = StringSplitter.split(this.levelTable[i + 1], "|");
			
    		if ((value >= Integer.parseInt(labelA[9])) && (value <= Integer.parseInt(labelB[9])))
    		{
    			break;
    		}
    	}
    	
		return i + 1;
    }
	
	/**
	 * Passes kind 0, a 45 by 41 frame and fixed image indices to BossMonster.initialize; on
	 * failure it returns false before any offset or motion is set.
	 */
	public final boolean initialize(byte kind, ImageBank iLibrary, ImageBank iMagicLibrary, Position iPosition, int iStartX, int iStartY, DigitAnimator iHitDigits, DigitAnimator iCriticalDigits)
	{
		int[] pngList    = {26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 28, 30, 31, 32, 33, 28, 30, 34};
		int[] iOtherList = {199}; 
		
		this.frameWidth = 45;
		this.frameHeight = 41;
		
		if (!super.initialize((byte) 0, iLibrary, iMagicLibrary, pngList, this.frameWidth, this.frameHeight, iOtherList, 30, 6, iPosition, iStartX, iStartY, iHitDigits, iCriticalDigits))
		{
			return false;
		}
		
		this.position.setOffset(0, 4800);
		this.position.setAnchor(140, 200);
		
		this.storeFrame((byte) 0, 0, 1, 4, (byte) 2);
	
		this.storeFrame((byte) 2, 2, 2, 4, (byte) 2);
		this.storeFrame((byte) 3, 7, 7, 4, (byte) 2);
		this.storeFrame((byte) 26, 11, 11, 3, (byte) 1);
		this.storeFrame((byte) 4, 12, 16, 4, (byte) 1);
		this.storeFrame((byte) 5, 13, 13, 4, (byte) 2);
		this.storeFrame((byte) 6, 15, 15, 4, (byte) 2);
		this.storeFrame((byte) 47, 4, 7, 4, (byte) 1);
		this.storeFrame((byte) 48, 8, 8, 4, (byte) 2);
		this.storeFrame((byte) 49, 9, 9, 8, (byte) 2);
		this.storeFrame((byte) 50, 10, 10, 4, (byte) 2);
		this.storeFrame((byte) 51, 6, 6, 4, (byte) 2);
		return true;
	}
	
	/**
	 * Re-derives level and stats from stats[11] and reapplies slot bonuses; unlike setLevel it
	 * leaves stats[2], stats[4] and stats[11] unchanged.
	 */
	public final void refresh()
	{
		int i;
		
		i = findLevelIndex(this.stats[11]);
		
		if (i > this.levelTable.length)
		{
			return;
		}
		
		// Row fields map as 0 to stats[5], 1 to stats[6], 2 to stats[1], 3 to stats[7], 4 to
		// stats[8], 5 to stats[9], 6 to stats[10], 7 to stats[3].
		String[] labelStrings = StringSplitter.split(this.levelTable[i - 1], "|");
		
		this.stats[0]   = i;
		this.stats[5]   = Integer.parseInt(labelStrings[0]);
		this.stats[6]   = Integer.parseInt(labelStrings[1]);
		this.stats[7]   = Integer.parseInt(labelStrings[3]);
		this.stats[8]   = Integer.parseInt(labelStrings[4]);
		this.stats[10]  = Integer.parseInt(labelStrings[6]);
		this.stats[9]   = Integer.parseInt(labelStrings[5]);
		this.stats[3]   = Integer.parseInt(labelStrings[7]);
		this.stats[1]   = Integer.parseInt(labelStrings[2]);
		
		// Must follow the row copy, since bonuses are added to the values just loaded.
		applyBonuses(this.gameView.slotNames, this.gameView.slotTypes, this.gameView.slotValues);
	}
	
	public final void onTick()
	{
		super.onTick();
	}
	
	public final void paint(Graphics graphs)
	{
		super.paint(graphs);
	}
	
	public final void reset()
	{
		super.reset();
		this.setControl((byte) 0);
	}
	
	/**
	 * Stores value in stats[11], loads its row and also fills both current values to the new
	 * maxima before bonuses are added.
	 */
	public final void setLevel(int value)
	{
		int i;
		
		i = findLevelIndex(value);
		
		if (i > this.levelTable.length)
		{
			return;
		}
		
		if (this.levelTable[i - 1].charAt(0) == 0xfeff)
		{
			this.levelTable[i - 1] = this.levelTable[i - 1].substring(1, this.levelTable[i - 1].length());
		}
		
		String[] labelStrings = StringSplitter.split(this.levelTable[i - 1], "|");
				
		this.stats[0]   = i;
		this.stats[5]   = Integer.parseInt(labelStrings[0]);
		this.stats[6]   = Integer.parseInt(labelStrings[1]);
		this.stats[7]   = Integer.parseInt(labelStrings[3]);
		this.stats[8]   = Integer.parseInt(labelStrings[4]);
		this.stats[10]  = Integer.parseInt(labelStrings[6]);
		this.stats[11]  = value;
		this.stats[9]   = Integer.parseInt(labelStrings[5]);
		
		this.stats[3]   = Integer.parseInt(labelStrings[7]);
		this.stats[4]   = Integer.parseInt(labelStrings[7]);
		this.stats[1]   = Integer.parseInt(labelStrings[2]);
		this.stats[2]   = Integer.parseInt(labelStrings[2]);
		
		applyBonuses(this.gameView.slotNames, this.gameView.slotTypes, this.gameView.slotValues);
	}
	
	/**
	 * Splits skillIds on '*' and looks each id up as 'Skill<id>' in the Skill section; the entry
	 * splits on '*' into three names and four numbers. An id already in column 7 overwrites its
	 * row, so '3*5*3' leaves two rows.
	 */
	public final void loadSkills(String skillIds)
	{
		int              i;
		String[]         pngList, skillString;
		ConfigReader     reader;
		// A read or number error ends loading quietly, keeping the rows stored so far and
		// skillCount as counted.
		try
		{
			
			i                = 0;
			reader           = new ConfigReader();
			this.skillCount = 0;
			pngList          = StringSplitter.split(skillIds, "*");
			
			nextSkill:
			for(i = 0; i < pngList.length; i++)
			{
				skillString = StringSplitter.split(reader.lookupValue("/object/SunWuKong_Skill.ini", "Skill", new StringBuffer().append("Skill").append(pngList[i]).toString()), "*");
				
				for(int j = 0; j < this.skillCount; j++)
				{
					if(this.skillData[j][7] == Integer.parseInt(pngList[i]))
					{
						this.skillNames[j][0] = skillString[0];
						this.skillNames[j][1] = skillString[1];
						this.skillNames[j][2] = skillString[2];

						this.skillData[j][0]  = 1;
						this.skillData[j][1]  = Integer.parseInt(skillString[3]);
						this.skillData[j][2]  = Integer.parseInt(skillString[4]);
						this.skillData[j][3]  = Integer.parseInt(skillString[5]);
						this.skillData[j][4]  = 2;
						this.skillData[j][5]  = 3;
						this.skillData[j][6]  = Integer.parseInt(skillString[6]);
						this.skillData[j][7] = Integer.parseInt(pngList[i]);
						continue nextSkill;
					}
				}

				this.skillNames[this.skillCount][0] = skillString[0];
				this.skillNames[this.skillCount][1] = skillString[1];
				this.skillNames[this.skillCount][2] = skillString[2];
				
				this.skillData[this.skillCount][0] = 1;
				this.skillData[this.skillCount][1] = Integer.parseInt(skillString[3]);
				this.skillData[this.skillCount][2] = Integer.parseInt(skillString[4]);
				this.skillData[this.skillCount][3] = Integer.parseInt(skillString[5]);
				this.skillData[this.skillCount][4] = 2;
				this.skillData[this.skillCount][5] = 3;
				this.skillData[this.skillCount][6] = Integer.parseInt(skillString[6]);
				this.skillData[this.skillCount][7] = Integer.parseInt(pngList[i]);
				
				this.skillCount++;
			}
			

			return;
		}
		catch (IOException ex)
		{
		}
		catch (NumberFormatException ex)
		{
		}
	}
	
	public final void release()
	{
		super.release();
	}
	
	/**
	 * Subtracts a bonus by kind; kind 6 lowers stats[5], resets stats[1] to three times it and
	 * caps stats[2] there. Example: stats[5] 40 and value 5 give stats[1] 105, and a current 120
	 * drops to 105. Kinds other than 3 to 7 do nothing.
	 */
	public final void removeBonus(int kind, int value)
	{
		if (kind == 3)
		{
			this.stats[9] = this.stats[9] - value;
		}
		else
		if (kind == 4)
		{
			this.stats[10] = this.stats[10] - value;
		}
		else
		if (kind == 5)
		{
			this.stats[6] = this.stats[6] - value;
			this.stats[9] = this.stats[9] - value;
		}
		else
		if (kind == 6)
		{
			this.stats[5] = this.stats[5] - value;
			
			this.stats[1] = this.stats[5] * 3;
			
			if (this.stats[2] > (this.stats[5] * 3))
			{
				this.stats[2] = this.stats[5] * 3;
			}
		}
		else
		if (kind == 7)
		{
			this.stats[6] = this.stats[6] - value;
			this.stats[9] = this.stats[9] - value;
			this.stats[5] = this.stats[5] - value;
			this.stats[10] = this.stats[10] - value;
			this.stats[3] = this.stats[3] - value;
		}
	}

}
