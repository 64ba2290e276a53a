public final class Actor {
	public static Actor player;
	public static Actor focus;
	public Unit animator;
	public int frameCounter = 0;
	public boolean dirty;
	public byte status;
	public static boolean paused;
	public static byte alignment;
	public int posX;
	public int posY;
	public int posY2;
	public SpriteAnimation animation;
	public boolean inRange;
	private boolean loop = true;
	public boolean isHit;
	public boolean counterAttack;
	public short hitBox;
	public int scale = 1;
	public boolean alive;
	public boolean frozen;
	public static Actor sharedActor;
	public static int counter;
	public boolean canMove;
	public byte moveSpeed;
	private short originX;
	private short originY;
	public Vec buffs = new Vec();
	public Actor parent;
	public Actor leader;
	public boolean inactive = false;
	public boolean blocked = false;
	public boolean blockedByTalk = false;
	public byte facing = DIR_NONE;
	public static byte DIR_NONE = 0;
	public static byte DIR_RIGHT = 2;
	public static byte DIR_LEFT = 3;
	public int type;
	public int flags = 68;
	public byte hitCooldown;
	public short curX;
	public short curY;
	public int stateFlags;
	public short attackPower;
	public short age;
	public byte layer;
	public short velX;
	public short velY;
	public short accelX;
	public short attackTimer;
	public short accelY;
	public byte[] animFrames;
	public byte[] directionTable;
	public byte group;
	public static byte[] castFrames;
	public static final byte[] defaultTiles;
	public static byte[] actionDefs;
	/**
	 * Fields initialize in order, so group is still 0 here and a new actor starts with phase 0
	 * queued.
	 */
	public byte spawnPhase = group;
	public boolean isFrozen;
	public boolean canRetreat;
	public boolean firstStrike;
	public boolean firstStrikeSummon;
	public boolean direction = false;
	public byte targetSlot = -1;
	public byte subState;
	public short[] stats = new short[38];
	public boolean initialized = true;
	public int iconIndex = -1;
	public boolean isWaiting = false;
	public Item[] effectSlots;

	/**
	 * Applies the action stored by queueAction or applyActions. A negative spawnPhase means
	 * nothing is pending. If behaviorAt returns a negative value, the phase stays queued and is
	 * tried again on a later call. Setting spawnPhase to -1 at the end makes each queued action
	 * apply once.
	 */
	private void applyPendingAction() {
		if (this.spawnPhase < 0 || this.animFrames == null) {
			return;
		}
		boolean isEnemy;
		int action;
		if ((action = this.behaviorAt(this.spawnPhase, 0)) >= 0) {
			this.attackPower = 0;
			this.age = 0;
			this.group = this.spawnPhase;
			if (this.group == 2) {
				this.firstStrike = false;
				this.resetAction(this.rangeAt(this.layer, 0), this.isFrozen);
				// stats[19] is compared with a 0–99 roll, so it works as a percent chance;
				// applyLevel caps it at 100.
				if (canvas.randomRange(0, 99) < this.stats[19]) {
					this.firstStrike = true;
					System.out.println("暴击了");
					this.canRetreat = true;
				}
				if (this.canRetreat && this == Actor.player && this.layer == 3) {
					this.canRetreat = false;
				}
			} else if (this.group == 3) {
				// Returning before any field changes keeps the action queued while a confirmation
				// is pending.
				if (canvas.confirmPending) {
					return;
				}
				this.resetAction(this.directionAt(this.layer, 0), this.isFrozen);
				isEnemy = (this == Actor.player);
				this.useSkill(this.directionAt(this.layer, 1), isEnemy);
				this.firstStrikeSummon = false;
				if (this.animator != null) {
					if (((this.parent != null && this.parent.effectSlots[7] != null) || this.effectSlots[7] != null) && canvas.randomRange(0, 99) < this.parent.sumEquipStats()[14]) {
						this.firstStrikeSummon = true;
					}
				}
			} else {
				this.resetAction(action, this.isFrozen);
			}
			this.loop = (this.behaviorAt(this.group, 1) == 1);
			// An attacker skips any target already in its buffs list, so clearing the list lets
			// the next action hit the same targets again.
			this.buffs.clear();
			this.spawnPhase = -1;
		}
	}

	private void queueAction(byte spawnPhase, boolean isFrozen) {
		this.frameCounter = 0;
		this.spawnPhase = spawnPhase;
		this.isFrozen = isFrozen;
	}

	private void applyActions(byte type, boolean applyNow) {
		this.frameCounter = 0;
		this.spawnPhase = type;
		this.isFrozen = true;
		if (applyNow) {
			applyPendingAction();
		}
	}

	public final void queueAction(byte type) {
		this.frameCounter = 0;
		this.spawnPhase = type;
		this.isFrozen = true;
	}

	public final void resetAction(int type, boolean isEnemy) {
		this.frameCounter = 0;
		// Non-player actors off a blocked tile use the type as given. Here flag 1 is only ever
		// set, never cleared.
		if(!this.isBlockedTile() && this != Actor.player) {
			if (this.facing == DIR_LEFT) {
				setFlag(1, true);
			}
			setAnimation(type, isEnemy, true);
			applyFrame(type);
			return;
		}
		// Left and right both end on the same frame, and only flag 1 differs: facing 2 adds 2, and
		// facing 3 adds 3 then subtracts 1. For example, type 4 becomes 6 either way, with flag 1
		// set only for left. DIR_NONE leaves the type unchanged.
		type += facing;
		if (this.facing == DIR_LEFT) {
			type--;
			setFlag(1, true);
		} else {
			setFlag(1, false);
		}
		setAnimation(type, isEnemy, true);
		applyFrame(type);
	}

	private void resetActionFacing(int type, boolean b, byte dirId) {
		type += dirId;
		this.facing = dirId;
		if(dirId == DIR_LEFT) {
			type--;
			setFlag(1, true);
		} else {
			setFlag(1, false);
		}
		setAnimation(type, b, true);
		applyFrame(type);
	}

	// Each frame has 5 entries: a mask of which motion values are set, then velX, velY, accelX, accelY.
	private void applyFrame(int type) {
		final byte[] animFrames = this.animation.frameParams;
		// Each type reads its own five-byte record; for example, type 3 reads bytes 15 to 19.
		final int n2 = type * 5;
		final byte b = animFrames[0 + n2];
		// Group 5 ignores the table. type % 3 picks velY +5, velY -5, or velX -5, and the velX
		// case is mirrored when facing left.
		if (this.group == 5) {
			if(type%3 == 0) {
				this.velY = 5;
			} else if(type%3 == 1) {
				this.velY = -5;
			} else if(type%3 == 2) {
				this.velX = -5;
				if(this.facing == DIR_LEFT || hasFlag(1)) {
					this.velX = (short)-this.velX;
				}
			}
			this.accelX = 0;
			this.accelY = 0;
		} else {
			if((b & 1) != 0) {
				this.velX = animFrames[1 + n2];
				// Only velX is mirrored for left facing; accelX is used as stored.
				if(this.facing == DIR_LEFT || hasFlag(1)) {
					this.velX = (short) -this.velX;
				}
			}
			if((b & 2) != 0) {
				this.velY = animFrames[2 + n2];
			}
			if((b & 4) != 0) {
				this.accelX = animFrames[3 + n2];
			}
			if((b & 8) != 0) {
				this.accelY = animFrames[4 + n2];
			}
			if((this.stateFlags & DIR_NONE) != 0 && (b & 2) != 0) {
				this.velY = (short) -this.velY;
			}
		}
		this.attackTimer = 0;
	}

	// Checks the active actors of the opposing side for a hit against this actor.
	private void scanForTargets() {
		Actor actor = null;
		for (int i = 0; i < canvas.activeList.size; i++) {
			actor = (Actor) canvas.activeList.get(i);
			boolean boo = (this.animation.formatVersion & 4) != 0;
			boolean boo2 = (actor.animation.formatVersion & 4) != 0;
			// A hit needs all of these: no cooldown, bit 8 set in this animation's format, the two
			// actors differing in format bit 4 (opposite sides), the other actor within a 240 by
			// 320 range, and overlapping frame bounds. An actor already marked isHit skips the
			// block below and keeps scanning.
			if (actor != this && this.hitCooldown <= 0 && (this.animation.formatVersion & 8) != 0 && (boo ^ boo2) && inRectRange(actor.posX, actor.posY2, this.posX, this.posY2, 240, 320) && overlaps(actor.getFrameBoundsA(actor.hasFlag(1)), this.getFrameBoundsB(this.hasFlag(1)))) {
				if (actor.buffs.findElem(this) != -1) {
					return;
				}
				if (!this.isHit) {
					this.isHit = true;
					this.leader = actor;
					if (!actor.isWaiting) {
						actor.buffs.add(this);
					}
					// Only this entry of canvas.effects is left with dirty set; every other entry
					// is cleared.
					if (canvas.effects.findElem(this) != -1) {
						for (int j = 0; j < canvas.effects.size; ++j) {
							Actor actor2 = (Actor) canvas.effects.get(j);
							actor2.dirty = false;
						}
						this.dirty = true;
					}
					// Hits by the player or by an actor whose parent is the player raise
					// bonusScore, and loadedCount keeps the highest value reached.
					if (actor == Actor.player || actor.parent == Actor.player) {
						canvas.itemCount = 0;
						canvas.bonusScore++;
						canvas.counterSprite.resetAction(6, true);
						canvas.cameraTarget.resetAction(1, true);
						if (canvas.bonusScore > canvas.loadedCount) {
							canvas.loadedCount = canvas.bonusScore;
						}
					}
					// With a chance of moraleBoost[0] percent, the player strikes back at the
					// attacker. The attacker is marked hit by the player, gets a hitBox of 50 and
					// sets the stun flag.
					if (this == Actor.player && SkillState.dodgeActive && canvas.randomRange(0, 99) < SkillState.moraleBoost[0]) {
						this.leader.isHit = true;
						this.leader.leader = Actor.player;
						if (!Actor.player.isWaiting) {
							Actor.player.buffs.add(this.leader);
						}
						if (canvas.effects.findElem(this.leader) != -1) {
							for (int k = 0; k < canvas.effects.size; ++k) {
								Actor actor3 = (Actor) canvas.effects.get(k);
								actor3.dirty = false;
							}
							this.leader.dirty = true;
						}
						canvas.itemCount = 0;
						canvas.bonusScore++;
						canvas.counterSprite.resetAction(6, true);
						canvas.cameraTarget.resetAction(1, true);
						if (canvas.bonusScore > canvas.loadedCount) {
							canvas.loadedCount = canvas.bonusScore;
						}
						this.leader.counterAttack = true;
						this.leader.hitBox = 50;
						SkillState.stunActive = true;
						return;
					}
					return;
				}
			}
		}
	}

	private void resetAiState() {
		this.age = 0;
		this.attackPower = 0;
		this.targetSlot = -1;
		this.subState = 0;
	}

	private void setIdleState() {
		this.age = 0;
		this.subState = 0;
		this.facing = this.directionTo(Actor.player);
		this.applyActions((byte) 0, true);
	}

	private void setWaitState() {
		this.age = 0;
		this.subState = 1;
		this.facing = this.directionTo(Actor.player);
		this.applyActions((byte) 0, true);
	}

	private void setPatrolState() {
		this.age = 0;
		this.subState = 4;
		this.facing = this.directionTo(Actor.player);
		this.applyActions((byte) 0, true);
	}

	private void setRetreatState() {
		// Without a target slot, nothing is changed.
		if (this.targetSlot == -1) {
			return;
		}
		this.applyActions((byte) 1, true);
		this.age = 0;
		this.subState = 5;
		this.originX = this.curX;
		this.originY = this.curY;
		this.moveSpeed = 6;
		this.facing = this.quadrantTo(this.curX, this.curY);
	}

	private void setAttackState() {
		this.subState = 2;
		this.age = 0;
		// There is a 10% chance of using slot 3, with layer chosen from the 3-byte groups of
		// directionTable. For example, a length of 9 gives layer 0 to 2. When slot 2's count is 1
		// or less, layer keeps its previous value.
		if (this.directionTable != null && canvas.randomRange(0, 99) < 10) {
			this.targetSlot = 3;
			this.layer = (byte) canvas.randomRange(0, this.directionTable.length / 3 - 1);
		} else {
			this.targetSlot = 2;
			final int behaviorAt;
			if ((behaviorAt = this.behaviorAt(this.targetSlot, 2)) > 1) {
				this.layer = (byte) canvas.randomRange(0, behaviorAt - 1);
			}
		}
	}

	private void setStrikeState() {
		// While the player is in group 6, nothing changes, so subState stays 2.
		if (Actor.player.group != 6) {
			this.applyActions(this.targetSlot, true);
			this.subState = 3;
			this.facing = this.directionTo(Actor.player);
		}
	}

	private void setMoveToState(final int originX, final int originY) {
		this.applyActions((byte) 1, true);
		this.age = 0;
		this.subState = 6;
		this.originX = (short) originX;
		this.originY = (short) originY;
		this.moveSpeed = 4;
		this.facing = this.directionTo(Actor.player);
	}

	/**
	 * True when both axes are within 15 units.
	 */
	private boolean isAtTarget() {
		int abs = this.posX - this.curX;
		int abs2 = this.posY2 - this.curY;
		if (abs < 0) {
			abs = -abs;
		}
		if (abs2 < 0) {
			abs2 = -abs2;
		}
		return abs2 < 16 && abs < 16;
	}

	private boolean isTargetReachable(Actor actor, final int slot, final int index) {
		int rangeScore = this.rangeScore(slot, index);
		return this.isInRange(actor, rangeScore, rangeScore);
	}

	private boolean isVisibleTo(final Actor actor) {
		return inRectRange(this.curX, this.curY, actor.posX, actor.posY2, 240, 320);
	}

	// Steps toward the stored origin, one axis at a time; returns true once there.
	private boolean moveTowardTarget() {
		int steps;
		// steps is the distance divided by moveSpeed, so arrival is reported once less than one
		// step remains. For example, a distance of 20 at speed 6 gives 3 steps and velX = dx / 3.
		// When the chosen axis rounds to zero, the axis switches for the next call. Facing follows
		// the player, not the direction of motion.
		if ((steps = Geometry.distance(Math.abs(this.originX - this.posX), Math.abs(this.originY - this.posY2)) / this.moveSpeed) > 0) {
			this.facing = Actor.player.posX - this.posX < 0 ? DIR_LEFT : DIR_RIGHT;
			this.setFlag(1, this.facing == DIR_LEFT);
			if (this.direction) {
				this.velX = (short) ((this.originX - this.posX) / steps);
				this.velY = 0;
				if (this.velX == 0) {
					this.direction = !this.direction;
				}
			} else {
				this.velX = 0;
				this.velY = (short) ((this.originY - this.posY2) / steps);
				if (this.velY == 0) {
					this.direction = !this.direction;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * The table value is scaled by 10; any slot other than 2 or 3 scores 0.
	 */
	private int rangeScore(int slot, int index) {
		int score = 0;
		if (slot == 3) {
			score = this.directionAt(index, 2) * 10;
		} else if (slot == 2) {
			score = this.rangeAt(index, 4) * 10;
		}
		return score;
	}

	/**
	 * Only groups 0 and 1 take part. A nonzero n holds subState 2 in place on the general path.
	 * Types 0x2C and 0x62 to 0x64 use a shorter branch: they strike 85% of the time when in reach,
	 * and never retreat or move.
	 */
	private void updateAi(int n) {
		boolean b = false;
		if (this.targetSlot >= 0) {
			// A range score of 70 or more counts as long range.
			b = (this.rangeScore(this.targetSlot, this.layer) >= 70);
		}
		if (this.type == 0x2C || this.type == 0x62 || this.type == 0x63 || this.type == 0x64) {
			if (this.group == 0 || this.group == 1) {
				if (this.subState == 0) {
					if (this.age >= 2) {
						if (this.isVisibleTo(Actor.player)) {
							if (b && this.isInRange(Actor.player, 30, 30) && canvas.randomRange(0, 99) < 80) {
								this.setAttackState();
								return;
							}
							if (canvas.randomRange(0, 99) < 80) {
								if (Actor.player.group != 6) {
									this.setAttackState();
									return;
								}
								// While the player is in group 6, the actor waits a random age of
								// 0 to 4 ticks before trying again.
								this.age = (short) canvas.randomRange(0, 4);
								return;
							} else {
								this.setWaitState();
							}
						}
					}
				} else if (this.subState == 1) {
					if (this.age >= 18) {
						this.setIdleState();
						return;
					}
				} else {
					if (this.subState == 2) {
						if (this.isTargetReachable(Actor.player, this.targetSlot, this.layer)) {
							if (canvas.randomRange(0, 99) < 85) {
								this.setStrikeState();
								return;
							}
							this.setIdleState();
							return;
						} else {
							this.setIdleState();
							return;
						}
					} else if (this.subState == 3) {
						if (this.group == 0) {
							this.setIdleState();
							return;
						}
					} else if (this.subState == 4) {
						if (this.group == 0) {
							this.setIdleState();
							return;
						}
					} else {
						return;
					}
				}
			}
			return;
		}
		if (this.group == 0 || this.group == 1) {
			if (this.subState == 0) {
				if (this.age >= 2) {
					if (this.isVisibleTo(Actor.player)) {
						if (b && this.isInRange(Actor.player, 30, 30) && canvas.randomRange(0, 99) < -1) {
							this.setRetreatState();
							return;
						}
						if (canvas.randomRange(0, 99) < 80) {
							if (Actor.player.group != 6) {
								this.setAttackState();
								return;
							}
							this.age = (short) canvas.randomRange(0, 4);
							return;
						} else {
							this.setWaitState();
						}
					} else {
						if (!this.isAtTarget()) {
							this.setRetreatState();
						}
					}
				}
			} else if (this.subState == 1) {
				if (this.age >= 18) {
					this.setIdleState();
					return;
				}
			} else {
				if (this.subState == 2) {
					if (n == 0) {
						if (this.isTargetReachable(Actor.player, this.targetSlot, this.layer)) {
							if (canvas.randomRange(0, 99) < 55) {
								this.setStrikeState();
								return;
							}
							this.setIdleState();
							return;
						} else {
							// After 10 ticks out of reach, the actor heads for the player's
							// current position at speed 4.
							if (this.age >= 10) {
								canvas.randomRange(0, 99);
								this.setMoveToState(Actor.player.posX, Actor.player.posY2);
								return;
							}
						}
					}
				} else if (this.subState == 3) {
					if (this.group == 0) {
						this.setIdleState();
						return;
					}
				} else if (this.subState == 4) {
					if (canvas.randomRange(0, 1) == 0) {
						this.direction = !this.direction;
					}
					if (this.group == 0 && this.age >= 18) {
						this.setIdleState();
						return;
					}
				} else {
					if (this.subState == 5) {
						// The retreat goes on only while the player is out of sight or out of
						// range.
						if (!this.isVisibleTo(Actor.player) || !this.inRange) {
							if (this.moveTowardTarget()) {
								this.setIdleState();
								return;
							}
							return;
						}
					} else if (this.subState == 6) {
						// On arrival there is a 70% chance of idle. Otherwise there is a 50%
						// chance of patrol, and the rest wait.
						if (this.inRange) {
							this.setIdleState();
							return;
						}
						if (!this.moveTowardTarget()) {
							return;
						}
						if (canvas.randomRange(0, 99) < 70) {
							this.setIdleState();
							return;
						}
						if (canvas.randomRange(0, 99) < 50) {
							this.setPatrolState();
							return;
						}
					} else {
						return;
					}
					this.setWaitState();
				}
			}
		}
	}

	/**
	 * Flag 4 is set once stats[2] drops to zero or below, and it is never cleared here.
	 */
	private void checkDefeat() {
		if (this.stats[2] <= 0) {
			this.setFlag(4, true);
		}
	}

	/**
	 * stats[18] holds the level. Actors with format bit 4 use the level formula. For example,
	 * level 5 gives stats[4] = stats[22] + 150, or stats[22] + 900 with flag 0x100. When action is
	 * true, stats[2] and stats[3] are refilled to their maximums.
	 */
	public final void applyLevel(final int actorLevel, final boolean action) {
		final int[] sumStats;
		this.stats[18] = (short) actorLevel;
		if (action) {
			this.applyLevelData(this.stats[18]);
		}
		this.applyEquipStats();
		if ((this.animation.formatVersion & 0x4) != 0) {
			this.setTypeStats(actorLevel);
			this.updateDerivedStats();
			this.stats[0] = (short) (50 + this.stats[6]);
			this.stats[1] = (short) (50 + this.stats[24] + this.stats[7]);
			this.stats[4] = (short) (this.stats[22] + (this.stats[18] * 10 + 100));
			if ((this.flags & 0x100) != 0) {
				this.stats[1] = (short) (50 + this.stats[24] + this.stats[7] * 2);
				this.stats[4] = (short) (this.stats[22] + (this.stats[18] * 10 + 100) * 6);
			}
		} else {
			sumStats = GameData.sumStats();
			this.stats[0] = (short) (50 + this.stats[6] * 4 + this.stats[7]);
			this.stats[1] = (short) (50 + this.stats[7] * 4 + this.stats[6]);
			this.stats[4] = (short) ((this.stats[8] + this.stats[9]) * 5 + 150 + sumStats[0]);
			this.stats[5] = (short) ((this.stats[8] + this.stats[10]) * 5 + 150 + sumStats[1]);
			this.stats[19] = (short) (this.stats[7] * 1000 / 1500 / 1000 + 5 + sumStats[4]);
			this.stats[20] = (short) (this.stats[7] * 1000 / 1500 / 1000 + 5 + sumStats[5]);
			this.stats[21] = (short) sumStats[6];
			this.stats[23] = (short) (20 + this.stats[18] * 5 + sumStats[2]);
			this.stats[25] = (short) (this.stats[6] + SkillState.cooldownBoost + sumStats[3]);
			this.stats[26] = (short) (SkillState.damageBoost + 10);
			this.stats[27] = (short) (SkillState.healthBoost + 10);
			this.stats[32] = SkillState.attackRate;
			this.stats[33] = SkillState.defenseRate;
			this.stats[36] = SkillState.healRate;
			this.stats[37] = SkillState.reflectRate;
		}
		if (this.stats[19] > 100) {
			this.stats[19] = 100;
		}
		if (this.stats[20] > 100) {
			this.stats[20] = 100;
		}
		if (this.stats[21] > 100) {
			this.stats[21] = 100;
		}
		if (this.stats[25] > 1000) {
			this.stats[25] = 1000;
		}
		// The current values are clamped so they never exceed the maximums recalculated above.
		if (this.stats[3] > this.stats[5]) {
			this.stats[3] = this.stats[5];
		}
		if (this.stats[2] > this.stats[4]) {
			this.stats[2] = this.stats[4];
		}
		if (action) {
			this.stats[2] = this.stats[4];
			this.stats[3] = this.stats[5];
		}
		if (this == Actor.player && !this.initialized) {
			canvas.barMaxB = turnDelay(actorLevel);
		}
	}

	private void applyEquipStats() {// copies the equipment totals into the stat table
		final short[] sumEquipStats = this.sumEquipStats();
		// The order is not one-to-one: sum indices 4 to 6 go to stats 13 to 15, and indices 2 and
		// 3 go to stats 16 and 17.
		this.stats[11] = sumEquipStats[0];
		this.stats[12] = sumEquipStats[1];
		this.stats[13] = sumEquipStats[4];
		this.stats[14] = sumEquipStats[5];
		this.stats[15] = sumEquipStats[6];
		this.stats[16] = sumEquipStats[2];
		this.stats[17] = sumEquipStats[3];
	}
}
