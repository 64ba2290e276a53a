// One part of the Actor class; members used here but not declared here are declared in the other parts.
public final class Actor {
    public static Actor player;
    public static Actor partner;
    public Interaction interaction;
    public int comboLevel = 0;
    public int attackLevel = 0;
    public boolean marked;
    public byte invincibleTicks;
    public static boolean globalMode;
    public static byte sharedMode;
    public static byte sharedPhase;
    public static int sharedLimit = 200;
    public int posX;
    public int posY;
    public int posY2;
    public SpriteAnimation animation;
    private byte lastAction = -1;
    public boolean animationDone;
    public short[] extraValues;
    private boolean blocked;
    public boolean dead;
    public boolean hitPending;
    public boolean knockback;
    public short knockbackTime;
    public int dropCount = 1;
    public boolean flagged;
    public boolean godMode;
    public static Actor spare;
    public static int sharedCount;
    public boolean busy;
    public EffectTimer effectTimer = new EffectTimer();
    public Actor owner;
    public Actor attacker;
    public boolean frozen = false;
    public boolean scripted = false;
    public short skillCooldown;
    public short skillDuration = 60;
    public static short cooldown2 = -1;
    public static short freedomLightTicks = -1;
    public static short lightSlashTicks = -1;
    public byte facing = faceUp;
    public static byte faceUp = 0;
    public static byte faceDown = 1;
    public static byte faceLeft = 2;
    public static byte faceRight = 3;
    public int typeId;
    public int defaultFlags = 68;
    public byte flashTicks;
    public short spawnX;
    public short spawnY;
    public short spawnY2;
    public int flags;
    public byte moveStep = 1;
    public short waitTicks;
    public short stateTicks;
    public byte skillIndex;
    public boolean comboHeld = false;
    public short[] hitBox = new short[4];
    public short velX;
    public short velY;
    public short pushX;
    public short pushY;
    public byte state;
    public int elapsed = 0;
    public static boolean holyAura = false;
    public static int auraLimit = 99;
    public static int targetX;
    public static int targetY;
    public boolean triggered;
    public boolean tagged = false;
    public short[] stats = new short[38];
    public int linkedId = -1;
    public boolean linked = false;
    public boolean selected;
    public boolean pinned;

    private void updateBuffs() {
        if (GameCanvas.eventActive) {
            return;
        }
        // This only ever switches autoBattle on; nothing here turns it off.
        if (this.posY < 140 || this.posY2 < 140) {
            GameCanvas.autoBattle = true;
        }
        // This adds 200 on every tick while the condition holds, not once.
        if (holyAura && player.stats[18] < auraLimit) { GameCanvas.barMaxA += 200; }
        // Every 91 - dodgeBoost ticks the player gains stats[4] / 100. Below 100 this rounds to 0,
        // and 750 gives 7.
        if (++elapsed > 90 - PassiveSkills.dodgeBoost) {
            player.gainMp(player.stats[4] / 100);
            elapsed = 0;
        }

        // Passives that switch on below a share of max HP and off again above it
        if (PassiveSkills.speedBoost) {
            // The bonus is applied when stats[2] drops below stats[4] * critBoost[0] / 100 and
            // taken off when it climbs back. For example, 1000 * 30 / 100 = 300. The luckyActive
            // flag makes each direction fire once. The two conditions are complementary, so at
            // most one of them fires per tick. The three bonus values must not change while the
            // passive is on, or the subtraction will not undo the addition.
            if (player.stats[2] < player.stats[4] * PassiveSkills.critBoost[0] / 100 && !PassiveSkills.luckyActive) {
                GameCanvas.addMessage("\u5f00\u542f\u4e0d\u52a8\u5982\u5c71", 16776960);
                PassiveSkills.luckyActive = true;
                player.stats[25] += PassiveSkills.armorBonus; player.stats[26] += PassiveSkills.evadeBonus; player.stats[27] += PassiveSkills.rangeBonus;
            }
            if (player.stats[2] >= player.stats[4] * PassiveSkills.critBoost[0] / 100 && PassiveSkills.luckyActive) {
                GameCanvas.addMessage("\u5173\u95ed\u4e0d\u52a8\u5982\u5c71", 16776960);
                PassiveSkills.luckyActive = false;
                player.stats[25] -= PassiveSkills.armorBonus; player.stats[26] -= PassiveSkills.evadeBonus; player.stats[27] -= PassiveSkills.rangeBonus;
            }
        }

        if (PassiveSkills.rageActive) {
            // The same on/off pattern, with the critBoost[1] threshold and the poisonActive flag.
            // stats[19] goes up and down by hpBonus only on a switch.
            if (player.stats[2] < player.stats[4] * PassiveSkills.critBoost[1] / 100 && !PassiveSkills.poisonActive) {
                GameCanvas.addMessage("\u5f00\u542f\u51b7\u8840\u65e0\u60c5", 16776960);
                PassiveSkills.poisonActive = true;
                player.stats[19] += PassiveSkills.hpBonus;
            }
            if (player.stats[2] >= player.stats[4] * PassiveSkills.critBoost[1] / 100 && PassiveSkills.poisonActive) {
                GameCanvas.addMessage("\u5173\u95ed\u51b7\u8840\u65e0\u60c5", 16776960);
                PassiveSkills.poisonActive = false;
                player.stats[19] -= PassiveSkills.hpBonus;
            }
        }

        // Timed buffs: count down, then remove their effects once at zero
        if (cooldown2 > 0) {
            cooldown2--;
        } else if (cooldown2 == 0) {
            for (int i = 0; i < GameCanvas.dataStore.size; i++) {
                if (GameCanvas.dataStore.getEffectAt(i).type == 4) {
                    player.stats[26] -= GameCanvas.dataStore.getEffectAt(i).getAmount();
                }
            }
            cooldown2--;
            GameCanvas.removeItemsOfType((byte) 4);
            GameCanvas.addMessage("\u5173\u95ed\u5b81\u9759\u5723\u5149", 16776960);
        }
        if (freedomLightTicks > 0) {
            freedomLightTicks--;
        } else if (freedomLightTicks == 0) {
            for (int i = 0; i < GameCanvas.dataStore.size; i++) {
                if (GameCanvas.dataStore.getEffectAt(i).type == 5) {
                    player.stats[27] -= GameCanvas.dataStore.getEffectAt(i).getAmount();
                }
            }
            freedomLightTicks--;
            GameCanvas.removeItemsOfType((byte) 5);
            GameCanvas.addMessage("\u5173\u95ed\u81ea\u7531\u5723\u5149", 16776960);
        }
        if (lightSlashTicks > 0) {
            lightSlashTicks--;
        } else if (lightSlashTicks == 0) {
            GameCanvas.removeItemsOfType((byte) 6);
            GameCanvas.addMessage("\u5173\u95ed\u6d41\u5149\u65a9", 16776960);
            lightSlashTicks--;
        }
        if (GameCanvas.invincible || player.godMode) {
            player.stats[2] = player.stats[4];
        }
        // The skill cooldown is frozen on map 47.
        if (GameCanvas.mapId != 47 && skillCooldown > 0) {
            skillCooldown--;
        }
        updateStatus();
        // Landing a hit reopens the window from zero. It closes 11 ticks after the last hit, and
        // closing it restarts the combo at skill 0.
        if (hasHitTarget()) {
            GameCanvas.comboWindowTicks = 0;
            GameCanvas.comboWindowOpen = true;
        }
        if (GameCanvas.comboWindowOpen) {
            GameCanvas.comboWindowTicks++;
            if (GameCanvas.comboWindowTicks > 10) {
                GameCanvas.comboWindowOpen = false;
                skillIndex = 0;
            }
        }
        updateTriggers();
        updatePhysics();
        tickSkillCooldowns();
        // A queued hit is dropped once flag 4 is set, but hitPending is still cleared.
        // faceOpposite reads attacker, so attacker must be non-null whenever a hit is queued on a
        // live actor.
        if (hitPending) {
            if (!hasFlag(4)) {
                applyHit(attacker, this);
                refreshTempEffects(attacker);
                if (knockback) {
                    setState((byte) 5);
                    knockback = false;
                } else {
                    setState((byte) 4);
                }
                faceOpposite(attacker);
                updateEffects();
                attacker = null;
            }
            hitPending = false;
        }
        // Checked after the hit so that a killing blow moves the actor into state 6 on the same
        // tick.
        if (!hasFlag(4)) {
            checkDeath();
            if (hasFlag(4)) {
                setState((byte) 6);
                updateEffects();
            }
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
        switch (state) {
            case 0:
                if (stateTicks == 0) {
                    playAnimation(0, true, facing);
                }
                if (interaction != null) {
                    interaction = null;
                }
                if (!frozen && !scripted) {
                    updateControls(false);
                }
                break;
            case 1:
                if (stateTicks == 0) {
                    setAction(3, true);
                }
                if (!frozen && !scripted) {
                    updateControls(false);
                }
                break;
            case 2:
                if (skillIndex == 2) {
                    attackLevel = 4;
                } else if (skillIndex == 3) {
                    attackLevel = 4;
                    // lightSlashTicks stays at 0 or above only while light slash runs; at -1 it is
                    // idle.
                    if (lightSlashTicks >= 0) {
                        effectTimer.start();
                    }
                }
                if (skillInfo(skillIndex, 2) != -1 && stateTicks == skillInfo(skillIndex, 1)) {
                    GameCanvas.playEffect(skillInfo(skillIndex, 1), skillInfo(skillIndex, 2), GameCanvas.effectLayer);
                }
                if (animationDone) {
                    setState((byte) 0);
                    updateControls(true);
                    // The combo only advances while the window is still open and the skill was not
                    // held. By this point state is already 0, so the wrap limit is read as
                    // stateInfo(0, 2).
                    if (!comboHeld) {
                        if (GameCanvas.comboWindowOpen) {
                            skillIndex++;
                        }
                        if (skillIndex >= stateInfo(state, 2)) {
                            skillIndex = 0;
                        }
                    }
                    comboHeld = false;
                    break;
                }
                // finishSkill runs on every tick of the last three frames. A 10-frame animation
                // calls it on frames 7, 8 and 9.
                if (getFrameIndex() > getFrameLength() - 4) {
                    finishSkill();
                }
                break;
            case 3:
                {
                    boolean finished = false;
                    if (skillIndex == 3) {
                        if (stateTicks == 0) {
                            spawnProjectile(0, 0, 20, 20, 55, this, true);
                            spawnProjectile(0, 0, 0, 0, 95, this, true);
                            spawnProjectile(0, 0, 20, 20, 55, this, true);
                            spawnProjectile(0, 0, 20, 20, 95, this, true);
                        }
                        // Skill 3 spawns its four projectiles on the first tick and ends at
                        // skillDuration + bonus + 1 ticks, which is 61 with the defaults.
                        if (stateTicks > skillDuration + PassiveSkills.skillTimeBonus[3]) {
                            finished = true;
                        }
                    } else {
                        finished = animationDone;
                    }
                    if (finished) {
                        skillIndex = 0;
                        comboHeld = false;
                        setState((byte) 0);
                    }
                    break;
                }
            case 4:
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            case 5:
                {
                    // nextX and nextY come from the position before the edge clamps below. Any
                    // actor is first held 10 pixels inside the map width. Only the player is also
                    // held inside boundLeft and boundRight; the top and bottom bounds apply to
                    // everyone.
                    int nextX = posX + velX + pushX;
                    int nextY = posY2 + velY + pushY;
                    int canMoveX = 1;
                    int canMoveY = 1;
                    if (posX < 10) {
                        posX = 10;
                        pushX = 0;
                        velX = 0;
                    } else if (posX > GameCanvas.mapWidth - 10) {
                        posX = GameCanvas.mapWidth - 10;
                        pushX = 0;
                        velX = 0;
                    }
                    if (isPastLeft(nextX) && this == player) {
                        posX = GameCanvas.boundLeft + 10;
                        canMoveX = 0;
                    } else if (isPastRight(nextX) && this == player) {
                        posX = GameCanvas.boundRight - 10;
                        canMoveX = 0;
                    }
                    if (isPastTop(nextY)) {
                        posY2 = GameCanvas.boundTop + 1;
                        canMoveY = 0;
                    } else if (isPastBottom(nextY)) {
                        posY2 = GameCanvas.boundBottom - 1;
                        canMoveY = 0;
                    }
                    // Knockback lasts until stateTicks passes knockbackTime / 5 or an edge blocks
                    // either axis. For example, knockbackTime 50 ends at tick 11.
                    if (stateTicks <= knockbackTime / 5 && canMoveX != 0 && canMoveY != 0) {
                        break;
                    }
                    setState((byte) 0);
                    break;
                }
            case 6:
                if (animationDone) {
                    setState((byte) 7);
                }
                break;
            case 7:
                // This runs on every tick the actor stays in state 7 past tick 20.
                if (stateTicks > 20) {
                    GameCanvas.gameOver = true;
                    Interaction.clearAll();
                    // Dying costs a fifth of the money
                    int penalty = GameCanvas.money * 20 / 100;
                    GameCanvas.money -= penalty;
                    if (GameCanvas.money < 0) {
                        GameCanvas.money = 0;
                    }
                }
                break;
            default:
                break;
        }
        advanceFrame();
    }

    /**
     * This is the per-tick update for enemies. Unlike the player update, it also runs during
     * events.
     */
    private void updateEnemy() {
        tickSkillCooldowns();
        if (invincibleTicks > 0) {
            invincibleTicks--;
        }
        if (GameCanvas.invincible || godMode) {
            stats[2] = stats[4];
        }
        updateStatus();
        updatePhysics();
        if (hitPending) {
            if (!hasFlag(4)) {
                applyHit(attacker, this);
                checkDeath();
                if (hasFlag(4)) {
                    addTurnTime(levelBonus());
                    setState((byte) 6);
                } else {
                    // 127 is the largest byte. It is reapplied on every tick of states 4 and 5, so
                    // it only starts counting down once the enemy is back in another state.
                    invincibleTicks = 127;
                    refreshTempEffects(attacker);
                    // These four types are never pushed back. For them the knockback flag is left
                    // set.
                    if (knockback && typeId != 98 && typeId != 99 && typeId != 100 && typeId != 44) {
                        setState((byte) 5);
                        knockback = false;
                    } else {
                        setState((byte) 4);
                    }
                }
                // The target records the attacker's level, and the attacker keeps the highest
                // level it has reached.
                if (attacker != null && attacker.attackLevel > 0) {
                    comboLevel = attacker.attackLevel;
                    if (attacker.comboLevel < attacker.attackLevel) {
                        attacker.comboLevel = attacker.attackLevel;
                    }
                }
                faceOpposite(attacker);
                updateEffects();
            }
            // The panel refresh runs even when the hit was dropped because the enemy was already
            // dead.
            GameCanvas.refreshPanel(2);
            hitPending = false;
            attacker = null;
        }
        if (flashTicks > 0) {
            flashTicks--;
        }
        // During knockback movement runs in mode 1, even when the enemy is frozen or scripted.
        if (!frozen && !scripted && state != 5) {
            updateMovement(0);
        }
        if (state == 5) {
            updateMovement(1);
        }
        switch (state) {
            case 2:
                // Skill actions for each enemy type
                if (typeId == 42) {
                    if (skillIndex != 0) {
                        if (skillIndex == 1) {
                            if (stateTicks == 6) {
                                spawnVolley(this);
                            }
                        } else if (skillIndex == 2 && stateTicks == 1) {
                            castSummon();
                        }
                    }
                } else if (typeId == 46) {
                    if (skillIndex == 0) {
                        if (stateTicks == 3) {
                            spawnEffect(54, 0, false);
                        }
                    } else if (skillIndex == 1) {
                        // This fires on ticks 5, 10, 15 and so on while the animation lasts.
                        if (stateTicks > 3 && stateTicks % 5 == 0) {
                            spawnProjectile(posX, posY2, 120, 160, 92, 0, this, false);
                        }
                    } else if (skillIndex == 2 && stateTicks == 7) {
                        spawnProjectile(0, 0, 140, 5, 93, 0, this, true);
                    }
                } else if (typeId == 44) {
                    if (skillIndex != 0) {
                        if (skillIndex == 1) {
                            if (stateTicks == 1) {
                                targetX = player.posX - 120;
                                targetY = player.posY2 + 5;
                            }
                            // This lays a line of projectiles, one every third tick from tick 12,
                            // stepping 24 pixels from 120 left of the player. Ticks 12, 15 and 18
                            // give offsets +48, +120 and +192 from targetX. targetX and targetY
                            // are static and shared by every actor, so another actor's skill can
                            // move them between ticks.
                            if (stateTicks > 10 && stateTicks % 3 == 0) {
                                spawnProjectile(targetX + (stateTicks - 10) * 24, targetY, 0, 0, 107, this, false);
                            }
                        } else if (skillIndex == 2) {
                            if (stateTicks == 7) {
                                effectTimer.start();
                                GameCanvas.playEffect(4, 2, 6);
                            }
                            if (stateTicks == 14) {
                                effectTimer.start();
                                GameCanvas.playEffect(4, 2, 5);
                            }
                            if (stateTicks == 20) {
                                effectTimer.start();
                                GameCanvas.playEffect(4, 2, 4);
                            }
                        }
                    }
                } else if (typeId == 43) {
                    if (skillIndex == 0) {
                        if (stateTicks == 1) {
                            targetX = player.posX;
                            targetY = player.posY2;
                            spawnProjectile(targetX, targetY - 2, 0, 0, 69, this, false);
                        }
                        if (stateTicks == 6) {
                            spawnProjectile(targetX, targetY, 0, 0, 55, this, false);
                        }
                    } else if (skillIndex == 1) {
                        if (stateTicks == 6) {
                            spawnEffect(94, 0, false);
                        }
                    } else if (skillIndex == 2 && stateTicks > 3 && stateTicks % 5 == 0) {
                        // When the roll is under 25 the player is the target; otherwise a spot up
                        // to 150 pixels away on each axis is chosen.
                        if (GameCanvas.random(0, 99) < 25) {
                            targetX = player.posX;
                            targetY = player.posY2;
                        } else {
                            targetX = posX + GameCanvas.random(-150, 150);
                            targetY = posY2 + GameCanvas.random(-150, 150);
                        }
                        spawnProjectile(targetX, targetY - 2, 0, 0, 69, this, false);
                        spawnProjectile(targetX, targetY, 0, 0, 95, this, false);
                    }
                } else if (typeId == 45) {
                    // Map 47 uses a single scatter shot on tick 5 for skills 1 and 2 instead of
                    // the usual patterns.
                    if (GameCanvas.mapId == 47) {
                        if (skillIndex != 0 && (skillIndex == 1 || skillIndex == 2) && stateTicks == 5) {
                            targetX = posX + GameCanvas.random(-240, 240);
                            targetY = posY2 + GameCanvas.random(-240, 240);
                            spawnProjectile(targetX, targetY, 0, 0, 91, this, false);
                        }
                    } else if (skillIndex != 0) {
                        if (skillIndex == 1) {
                            if (stateTicks % 2 == 0) {
                                targetX = posX + GameCanvas.random(-150, 150);
                                targetY = posY2 + GameCanvas.random(-150, 150);
                                spawnProjectile(targetX, targetY, 0, 0, 76, this, false);
                            }
                        } else if (skillIndex == 2) {
                            targetX = posX + GameCanvas.random(-240, 240);
                            targetY = posY2 + GameCanvas.random(-240, 240);
                            spawnProjectile(targetX, targetY, 0, 0, 91, this, false);
                        }
                    }
                } else if (typeId == 98) {
                    if (skillIndex == 0) {
                        if (stateTicks == 12) {
                            spawnMissile(15, 15, 103, this, true, false);
                        }
                    } else if (skillIndex == 1 && stateTicks == 12) {
                        spawnMissile(15, 15, 103, this, true, true);
                    }
                } else if (typeId == 99) {
                    if (skillIndex == 0) {
                        if (stateTicks == 10) {
                            spawnMissile(15, 15, 104, this, true, false);
                        }
                    } else if (skillIndex == 1 && stateTicks == 10) {
                        spawnMissile(15, 15, 104, this, true, true);
                    }
                } else if (typeId == 100) {
                    if (skillIndex == 0) {
                        if (stateTicks == 14) {
                            spawnMissile(15, 15, 105, this, true, false);
                        }
                    } else if (skillIndex == 1 && stateTicks == 14) {
                        spawnMissile(15, 15, 105, this, true, true);
                    }
                } else if (typeId == 89) {
                    if (skillIndex == 0) {
                        if (stateTicks == 7) {
                            spawnFan(25, 25, 106, 0, 1, 2, 3, 4, this, false, false);
                        }
                    } else if (skillIndex == 1 && stateTicks == 7) {
                        spawnFan(15, 15, 106, 0, 1, 2, 3, 4, this, false, true);
                    }
                }
                if (skillInfo(skillIndex, 2) != -1 && stateTicks == skillInfo(skillIndex, 1)) {
                    GameCanvas.playEffect(skillInfo(skillIndex, 1), skillInfo(skillIndex, 2), GameCanvas.effectLayer);
                }
                if (animationDone) {
                    setState((byte) 0);
                    // Enemies cycle through their skills on every completed cast, with no combo
                    // window. The wrap limit is read with state already set to 0.
                    skillIndex++;
                    if (skillIndex >= stateInfo(state, 2)) {
                        skillIndex = 0;
                    }
                }
                break;
            case 3:
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            case 4:
                invincibleTicks = 127;
                if (animationDone) {
                    setState((byte) 0);
                }
                break;
            case 5:
                invincibleTicks = 127;
                if (stateTicks > knockbackTime / 5) {
                    setState((byte) 0);
                }
                break;
            case 6:
                if (animationDone) {
                    setState((byte) 7);
                }
                break;
            case 7:
                if (animationDone) {
                    // typeId must be a valid index into killCounts. One child is spawned for each
                    // dropCount, and the default is 1.
                    GameCanvas.killCounts[typeId]++;
                    for (int i = 0; i < dropCount; i++) {
                        spawnChild(this);
                    }
                    dead = true;
                    // Actors with flag 32 are removed for good. Others wait in state 8 for 301
                    // ticks and then respawn.
                    if (!hasFlag(32)) {
                        setState((byte) 8);
                        break;
                    }
                    removeSelf();
                }
                break;
            case 8:
                if (stateTicks > 300) {
                    respawn();
                }
                break;
            default:
                break;
        }
        advanceFrame();
    }

    // Turns to face the attacker: up and down, left and right are opposites
    private void faceOpposite(Actor source) {
        if (source.facing == faceRight) {
            facing = faceLeft;
            return;
        }
        if (source.facing == faceLeft) {
            facing = faceRight;
            return;
        }
        if (source.facing == faceDown) {
            facing = faceUp;
            return;
        }
        facing = faceDown;
    }

    /**
     * Setting flag 4 directly skips hit handling. The actor goes through the dying animation and
     * then state 7.
     */
    public final void kill() {
        setFlag(4, true);
        setState((byte) 6);
    }

    /**
     * Returns the actor to its spawn point with hit, movement, flash and death state cleared and
     * HP and MP refilled.
     */
    private void respawn() {
        posX = spawnX;
        posY = spawnY;
        posY2 = spawnY2;
        invincibleTicks = 0;
        interaction = null;
        lastAction = -1;
        blocked = false;
        hitPending = false;
        marked = false;
        busy = false;
        frozen = false;
        flashTicks = 0;
        resetMovement();
        triggered = false;
        dead = false;
        setState((byte) 0);
        setFlag(84, false);
        restoreHp();
        restoreMp();
    }

    private static Actor spawnEffectAt(Actor source, int newPosX, int newPosY, int newPosY2) {
        Actor effect;
        (effect = GameCanvas.spawnActor(128, 7, false, source, null)).posX = newPosX;
        effect.posY = newPosY;
        effect.posY2 = newPosY2;
        effect.onSpawn();
        return effect;
    }

    private void updateEffect() {
        animateEffect();
    }

    private void syncWithOwner() {
        // This mirrors the owner's side. With a player attacker, skills 0 to 3 pick actions 0 to
        // 3. Any other skill, or a non-player attacker, picks action 7. With no attacker the
        // action is left as it was.
        flags |= owner.hasFlag(1) ? faceRight : faceLeft;
        setFlag(1, !owner.hasFlag(1));
        if (owner.attacker != null) {
            byte ownerSkill = owner.attacker.skillIndex;
            if (owner.attacker == player) {
                if (ownerSkill == 0) {
                    setAction(0, true);
                    return;
                }
                if (ownerSkill == 1) {
                    setAction(1, true);
                    return;
                }
                if (ownerSkill == 2) {
                    setAction(2, true);
                    return;
                }
                if (ownerSkill == 3) {
                    setAction(3, true);
                    return;
                }
                setAction(7, true);
                return;
            }
            setAction(7, true);
        }
    }

    private void updateProjectile() {
        animateProjectile();
        if (animationDone) {
            setFlag(68, true);
        }
    }

    /**
     * value is cut to a short when stored in stats[2].
     */
    public static Actor spawnHitEffect(Actor source, int value, boolean hitPending, boolean withEffect) {
        Actor effect;
        (effect = GameCanvas.spawnActor(129, 2, false, source, null)).stats[2] = (short) value;
        effect.hitPending = hitPending;
        effect.onSpawn();
        int offsetX = effect.owner.getHitOffset(0, false);
        int offsetY = effect.owner.getHitOffset(2, false);
        if (offsetX < 0) {
            offsetX = -offsetX;
        }
        if (offsetY < 0) {
            offsetY = -offsetY;
        }
        // If the owner's hit offset is over 80 pixels on either axis and its animation has flag 4,
        // the effect is placed at the player instead, 30 pixels to one side.
        if (offsetX <= 80 && offsetY <= 80 || (effect.owner.animation.flags & 4) == 0) {
            effect.moveTo(effect.owner);
        } else {
            effect.moveTo(player);
            if (player.hasFlag(1)) {
                effect.posX -= 30;
            } else {
                effect.posX += 30;
            }
        }
        effect.flags |= effect.owner.hasFlag(1) ? faceRight : faceLeft;
        effect.setFlag(1, effect.owner.hasFlag(1));
        effect.posY2 += 10;
        // The effect is drawn 46 pixels above its ground line, which is itself 10 below the
        // anchor.
        effect.posY = effect.posY2 - 46;
        effect.setAction(effect.getAnimation(), true);
        if (withEffect) {
            spawnEffectAt(effect.owner, effect.posX, effect.posY, effect.posY2);
        }
        return effect;
    }

    /**
     * Animation 2 switches to 0 after 4 ticks, and animation 0 is removed after 6 more. stateTicks
     * is reset by hand because setAction alone is not relied on here.
     */
    private void updateHitEffect() {
        switch (getAnimation()) {
            case 0:
                if (stateTicks == 6) {
                    setFlag(68, true);
                    stateTicks = 0;
                }
                break;
            case 2:
                if (stateTicks == 4) {
                    setAction(0, true);
                    stateTicks = 0;
                }
                break;
            default:
                break;
        }
        advanceFrame();
    }

    public static void changeMap(boolean reload, boolean transition, short stage, short mapId, int entryX, int entryY, int direction) {
        // The target values are stored before prepareTransition and posting the event, so both see
        // them.
        GameCanvas.entryX = entryX;
        GameCanvas.entryY = entryY;
        GameCanvas.targetMap = mapId;
        GameCanvas.targetStage = stage;
        GameCanvas.entryDirection = (byte) direction;
        GameCanvas.prepareTransition();
        // The base mode is 4 and reload makes it 5. A transition adds 2, so reload with a
        // transition gives 7.
        int mode = 4;
        if (reload) {
            mode = 5;
        }
        if (transition) {
            mode |= 2;
        }
        // A stage at or past stageCount posts event 4 instead of loading a map. A negative stage
        // falls through to the same-stage path and keeps currentStage.
        if (stage >= GameCanvas.stageCount) {
            GameCanvas.getInstance().postEvent(4, mode, null);
            return;
        }
        if (GameCanvas.currentStage != stage && stage >= 0) {
            GameCanvas.stageChanged = true;
            GameCanvas.getInstance().postEvent(10, mode, null);
            return;
        }
        // mapId is set here only for a move within the current stage. A stage change leaves it to
        // the event handler.
        GameCanvas.mapId = mapId;
        GameCanvas.mapChanged = true;
        GameCanvas.getInstance().postEvent(10, mode, null);
    }
}
