/*
 * Resolves one combat step between the hero and three NPCs. advanceTurn first settles a pending
 * hero attack, either a skill whose target type comes from the hero's skill table or a plain
 * attack with dodge and critical rolls. It then lets the NPC numbered iWho start a random attack
 * or apply its pending action to the hero through performAction. All rolls read the random field
 * of the GameState given to setRandomSource, and a pending action is marked by eventFlag 1, which
 * each resolution sets to -1 so it is applied once.
 */
package app.boss;

import app.util.RandomBytes;
import gamedata.GameState;

public final class BattleManager
{
	private Npc	npcA, npcB, npcC;
	
	public  Hero			 hero;   //주인공(손오공)
	public  RandomBytes		 randomGen = new RandomBytes();
	/**
	 * Null until setRandomSource is called; every roll reads its random field.
	 */
	private GameState		 randomSource;
				
	public BattleManager(Hero iHero, Npc iNpc1, Npc iNpc2, Npc iNpc3)
	{
		this.hero 	       = iHero;
		this.npcA         = iNpc1;
		this.npcB         = iNpc2;
		this.npcC         = iNpc3;
	}
	
	/**
	 * Chooses the effect from the attacker's position kind; a kind not listed changes nothing and
	 * leaves both eventFlags as they were.
	 */
	private void performAction(Npc attacker)
	{
		switch(attacker.position.getKind())
		  {
		  // Plain attack: attacker stats[9] minus hero stats[10], with a negative result raised to
		  // 1. A 1..100 roll at or below hero stats[7] means the hero dodges; otherwise a second
		  // roll at or below attacker stats[8] doubles the attack before defense. Example: attack
		  // 30 against defense 16 deals 14, or 44 on a critical.
		  case 61:
			{
				int attackerDamage, iRan, criticalRan;
				
				attackerDamage = attacker.stats[9] - hero.stats[10];
				
				if(attackerDamage < 0) attackerDamage = 1;
				
				iRan    = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
				
				if(iRan <= this.hero.stats[7])
				{
					this.hero.prepareDodge(attacker.position.getY());
				}
				else
				{
					criticalRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
					
					if(criticalRan <= attacker.stats[8])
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
		// Skill kinds deal the attacker's attackValue, set by beginRandomAttack, with no defense
		// or dodge; these use damage type 0, kinds 74 and 76 type 1, and kind 75 type 2.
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
				this.hero.setDamage(0, attacker.attackValue);
				attacker.eventFlag = -1;
				this.hero.eventFlag = -1;
				return;
			}
		case 74:
		case 76:
			{
				this.hero.setDamage(1, attacker.attackValue);
				attacker.eventFlag = -1;
				this.hero.eventFlag = -1;
				return;
			}
		case 75:
			this.hero.setDamage(2, attacker.attackValue);
			attacker.eventFlag = -1;
			this.hero.eventFlag = -1;
			return;
		}
	}
	
	/**
	 * Handles only the NPC numbered iWho, and only while its getStatus() is -1.
	 */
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
					// Column 6 matches the selected skill and column 3 gives its target type; if
					// no row matches, neither branch below runs and the hero's eventFlag stays 1.
					for (int s = 0; s < this.hero.skillCount; s++)
					{
						if (this.hero.selectedSkill == this.hero.skillData[s][6])
						{
							skillType = this.hero.skillData[s][3];
							break;
						}
					}
					
					// With an attack id outside 1..3 no NPC is hit, yet the hero's flag is still
					// cleared.
					if(skillType == 0)
					{ //단일 대상 스킬
						if(this.hero.getAttackId() == 1)
						{
							this.npcA.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							this.npcA.eventFlag = -1;
						}
						else
						if(this.hero.getAttackId() == 2)
						{
							this.npcB.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							this.npcB.eventFlag = -1;
						}
						else
						if(this.hero.getAttackId() == 3)
						{
							this.npcC.setDamage(0, this.hero.findSkillValue(this.hero.selectedSkill));
							
							this.npcC.eventFlag = -1;
						}
						
						this.hero.eventFlag = -1;
					}
					else
					if(skillType == 1)
					{ //전체 대상 스킬
						// skillType is reused to hold the skill value dealt to all three NPCs.
						skillType = this.hero.findSkillValue(this.hero.selectedSkill);
						
						this.npcA.setDamage(0, skillType);
						
						this.npcB.setDamage(0, skillType);
						
						this.npcC.setDamage(0, skillType);
						
						this.npcA.eventFlag = -1;
						this.npcB.eventFlag = -1;
						this.npcC.eventFlag = -1;
						this.hero.eventFlag = -1;
					}
			}
			else
			{ //스킬이 없는 일반공격
				// This roll is the dodge check against the target's stats[7]; a hero with position
				// kind 72 can't be dodged.
				iRan  = RandomBytes.nextByteInRange(randomSource.random, 1, 100);
				
				if(this.hero.getAttackId() == 1)
				{
					if((iRan <= (this.npcA.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.npcA.prepareDodge(this.hero.position.getY());
					}
					else
					{	
						// Only kind 61 rolls a critical against hero stats[8] and subtracts target
						// stats[10]: attack 25 against defense 10 gives 15, or 40 on a critical.
						// Other kinds deal the raw attack.
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.npcA.stats[10];
								this.npcA.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= this.npcA.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.npcA.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.npcA.setDamage(0, attackerDamage);
						}
					}
					
					this.npcA.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
				else
				if(this.hero.getAttackId() == 2)
				{
					if((iRan <= (this.npcB.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.npcB.prepareDodge(this.hero.position.getY());
					}
					else
					{
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.npcB.stats[10];
								
								this.npcB.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= npcB.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.npcB.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.npcB.setDamage(0, attackerDamage);
						}
					}
					
					this.npcB.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
				else
				if(this.hero.getAttackId() == 3)
				{
					if((iRan <= (this.npcC.stats[7])) && (this.hero.position.getKind() != 72))
					{
						this.npcC.prepareDodge(this.hero.position.getY());
					}
					else
					{
						if(this.hero.position.getKind() == 61)
						{
							iRan = RandomBytes.nextByteInRange(this.randomSource.random, 1, 100);
							
							if(iRan <= this.hero.stats[8])
							{
								attackerDamage = (attackerDamage << 1) - this.npcC.stats[10];
								
								this.npcC.setDamage(1, attackerDamage);
							}
							else
							{
								attackerDamage -= this.npcC.stats[10];
								
								if(attackerDamage < 0) attackerDamage = 1;
								
								this.npcC.setDamage(0, attackerDamage);
							}
						}
						else
						{
							this.npcC.setDamage(0, attackerDamage);
						}
					}
					
					this.npcC.eventFlag = -1;
					
					this.hero.eventFlag = -1;
					
				}
			}
		}
			
		// Position kind 0 starts a new attack from a 1..10 roll against the NPC's skill ranges,
		// aimed at the hero's start point; otherwise a pending action with eventFlag 1 is applied.
		if((iWho == 1) && (this.npcA.getStatus() == -1))
		{
			if(this.npcA.position.getKind() == 0)
			{
				this.npcA.beginRandomAttack(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else if(this.npcA.eventFlag == 1)
			{
				performAction(this.npcA);
			}
		}
		
		if((iWho == 2) && (this.npcB.getStatus() == -1))
		{
			if(this.npcB.position.getKind() == 0)
			{
				this.npcB.beginRandomAttack(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else
			{
				if(this.npcB.eventFlag == 1)
				{
					performAction(this.npcB);
				}
				
			}
		}
		
		if((iWho == 3) && (this.npcC.getStatus() == -1))
		{
			if(this.npcC.position.getKind() == 0)
			{
				this.npcC.beginRandomAttack(RandomBytes.nextByteInRange(this.randomSource.random, 1, 10), this.hero.startX, this.hero.startY);
			}
			else
			{
				if(this.npcC.eventFlag == 1)
				{
					performAction(this.npcC);
				}
				
			}
		}
	}

	public final void setRandomSource(GameState iSaveGame)
	{
		this.randomSource = iSaveGame;
	}
	
}
