package app.boss;

import app.util.RandomBytes;
import gamedata.GameState;

public final class BattleManager
{
	private Npc	allyOne, allyTwo, allyThree;
	
	public  Hero			 hero;   //주인공(손오공)
	public  RandomBytes		 randomGen = new RandomBytes();
	private GameState		 randomSource;
				
	public BattleManager(Hero iHero, Npc iNpc1, Npc iNpc2, Npc iNpc3)
	{
		this.hero 	       = iHero;
		this.allyOne      = iNpc1;
		this.allyTwo      = iNpc2;
		this.allyThree    = iNpc3;
	}
	
	private void performAction(Npc attacker)
	{
		switch(attacker.position.getKind())
		  {
		  case 61:
			{
				int attackerDamage, iRan, dodgeRan;
				
				attackerDamage = attacker.stats[9] - hero.stats[10];
				
				if(attackerDamage < 0) attackerDamage = 1;
				
				iRan    = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
				
				if(iRan <= this.hero.stats[7])
				{
					this.hero.prepareDodge(attacker.position.getY());
				}
				else
				{
					dodgeRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
					
					if(dodgeRan <= attacker.stats[8])
					{
						attackerDamage = (attacker.stats[9] << 1) - hero.stats[10];
						if(attackerDamage < 0) attackerDamage = 1;
						this.hero.setDamage(1, attackerDamage);
					}
					else
				    {
						this.hero.setDamage(0, attackerDamage);
					}
				}

				attacker.eventFlag = -1;
				this.hero.eventFlag = -1;
				return;
			}
		case 73:
		case 77:
		case 78:
		case 79:
		case 80:
		case 81:
		case 82:
		case 83:
		case 84:
			{
				this.hero.setDamage(0, attacker.activeSkill);
				attacker.eventFlag = -1;
				this.hero.eventFlag = -1;
				return;
			}
		case 74:
		case 76:
			{
				this.hero.setDamage(1, attacker.activeSkill);
				attacker.eventFlag = -1;
				this.hero.eventFlag = -1;
				return;
			}
		case 75:
			this.hero.setDamage(2, attacker.activeSkill);
			attacker.eventFlag = -1;
			this.hero.eventFlag = -1;
			return;
		}
	}
	
	public final void advanceTurn(int iWho)
	{
		int attackerDamage, skillType, iRan;
		if(this.hero.eventFlag == 1)
		{
			attackerDamage = this.hero.stats[9];
			
			if(this.hero.selectedSkill != 0)
			{
					// 선택된 스킬의 대상 유형을 찾는다 (없으면 -1)
					skillType = -1;
					for (int s = 0; s < this.hero.skillCount; s++)
					{
						if (this.hero.selectedSkill == this.hero.skillData[s][6])
						{
							skillType = this.hero.skillData[s][3];
							break;
						}
					}
					
					if(skillType == 0)
					{ //단일 대상 스킬
						if(this.hero.getAttackId() == 1)
						{
							this.allyOne.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							this.allyOne.eventFlag = -1;
						}
						else
						if(this.hero.getAttackId() == 2)
						{
							this.allyTwo.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							this.allyTwo.eventFlag = -1;
						}
						else
						if(this.hero.getAttackId() == 3)
						{
							this.allyThree.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							
							this.allyThree.eventFlag = -1;
						}
						
						this.hero.eventFlag = -1;
					}
					else
					if(skillType == 1)
					{ //전체 대상 스킬
						skillType = this.hero.findSkillValue(this.hero.selectedSkill);
						
						this.allyOne.setDamage(0, skillType);
						
						this.allyTwo.setDamage(0, skillType);
						
						this.allyThree.setDamage(0, skillType);
						
						this.allyOne.eventFlag = -1;
						this.allyTwo.eventFlag = -1;
						this.allyThree.eventFlag = -1;
						this.hero.eventFlag = -1;
					}
			}
			else
			{ //스킬이 없는 일반공격
				iRan  = RandomBytes.nextByteInRange(randomSource.random, 1, 100);
				
				if(this.hero.getAttackId() == 1)
				{
					if((iRan <= (this.allyOne.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.allyOne.prepareDodge(this.hero.position.getY());
					}
					else
					{	
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.allyOne.stats[10];
								this.allyOne.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= this.allyOne.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.allyOne.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.allyOne.setDamage(0, attackerDamage);
						}
					}
					
					this.allyOne.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
				else
				if(this.hero.getAttackId() == 2)
				{
					if((iRan <= (this.allyTwo.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.allyTwo.prepareDodge(this.hero.position.getY());
					}
					else
					{
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.allyTwo.stats[10];
								
								this.allyTwo.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= allyTwo.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.allyTwo.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.allyTwo.setDamage(0, attackerDamage);
						}
					}
					
					this.allyTwo.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
				else
				if(this.hero.getAttackId() == 3)
				{
					if((iRan <= (this.allyThree.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.allyThree.prepareDodge(this.hero.position.getY());
					}
					else
					{
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.allyThree.stats[10];
								
								this.allyThree.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= this.allyThree.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.allyThree.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.allyThree.setDamage(0, attackerDamage);
						}
					}
					
					this.allyThree.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
			}
		}
			
		if((iWho == 1) && (this.allyOne.getStatus() == -1))
		{
			if(this.allyOne.position.getKind() == 0)
			{
				this.allyOne.beginJump(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else if(this.allyOne.eventFlag == 1)
			{
				performAction(this.allyOne);
			}
		}
		
		if((iWho == 2) && (this.allyTwo.getStatus() == -1))
		{
			if(this.allyTwo.position.getKind() == 0)
			{
				this.allyTwo.beginJump(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else
			{
				if(this.allyTwo.eventFlag == 1)
				{
					performAction(this.allyTwo);
				}
				
			}
		}
		
		if((iWho == 3) && (this.allyThree.getStatus() == -1))
		{
			if(this.allyThree.position.getKind() == 0)
			{
				this.allyThree.beginJump(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else
			{
				if(this.allyThree.eventFlag == 1)
				{
					performAction(this.allyThree);
				}
				
			}
		}
	}

	public final void setRandomSource(GameState iSaveGame)
	{
		this.randomSource = iSaveGame;
	}
	
}
