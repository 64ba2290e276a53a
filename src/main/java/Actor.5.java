public final class Actor {
    public static Actor player;
    public static Actor sharedActor;
    public Unit animator;
    public int counter3 = 0;
    public static byte mode;
    public static byte modeB;
    public static int cap = 200;
    public int posX;
    public int posY;
    public int posY2;
    public SpriteAnimation animation;
    public boolean actionDone;
    public boolean attacking;
    public boolean blocked2;
    public int scale = 1;
    public boolean chasing;
    public Actor parent;
    public boolean blocked = false;
    public short cooldown;
    public short frameLimit = 60;
    public static short blankIdA = -1;
    public static short blankIdB = -1;
    public static short blankIdC = -1;
    /**
     * A static field read through a null reference does not dereference it. This evaluates to
     * DIR_UP when the instance is built, which is 0.
     */
    public byte animIndex = ((Actor)null).DIR_UP;
    public static byte DIR_UP = 0;
    public int type;
    public int flags = 68;
    public short health;
    private short[] attackFrames;
    public short velX;
    public short velY;
    public short attackTimer;
    public short accelX;
    public short accelY;
    public short accelY2;
    public byte[] animFrames;
    public byte[] animTiles;
    public byte[] directionTable;
    public static byte[] attackFrameSet;
    public static final byte[] attackTileSet;
    public static byte[] defaultFrames;
    public static byte[] castFrames;
    public static final byte[] defaultTiles;
    public static byte[] hurtFrames;
    public static byte[] actionDefs;
    public static final byte[] hurtTiles;
    public boolean firstStrike;
    public boolean firstStrikeSummon;
    public short[] stats = new short[38];
    public boolean canMove = true;
    public int iconIndex = -1;
    public int lastCell = -1;
    public boolean chasing2;
    public short[] damageList;

    // Returns {damage, 1 if the bonus hit was applied}
    private int[] computeDamage(final Actor target) {
        // target.stats[1] must be nonzero here, and again at 67, or the integer division throws
        // ArithmeticException.
        final int attackRatio = this.stats[0] * 100 / target.stats[1];
        int defense = target.stats[25];
        int bonusHit = 0;
        int fire;
        int ice;
        int damage;
        if (this.animator != null) {
            // Any actor with an animator must also have a parent. This branch reads the parent's
            // stats, and the animator supplies the base attack.
            final int parentRatio = this.parent.stats[0] * 100 / target.stats[1];
            int base = GameCanvas.calcStat(GameCanvas.calcStat(this.animator.getAttack() / 2, parentRatio, 2, true, true), defense, 3, false, false);
            fire = GameCanvas.calcStat(this.parent.stats[28], target.stats[26], 2, false, true);
            if (fire < 0) {
                fire = 0;
            }
            ice = GameCanvas.calcStat(this.parent.stats[29], target.stats[27], 2, false, true);
            if (ice < 0) {
                ice = 0;
            }
            // A first strike applies only once and is cleared when used. It adds a third, so a
            // base of 30 becomes 40.
            if (this.firstStrikeSummon) {
                base += base / 3;
                bonusHit = 1;
                this.firstStrikeSummon = false;
            }
            damage = base + fire + ice;
            if (damage <= 0) {
                damage = 1;
            }
        }
        else {
            if (target == Actor.player && SkillState.defenseBuff) {
                defense += 10;
            }
            final int base = GameCanvas.calcStat(this.stats[23] / 2, attackRatio, 2, true, true);
            int boosted;
            if (this == Actor.player && SkillState.attackBuff) {
                boosted = GameCanvas.calcStat(base, 20, 2, true, true);
            }
            else {
                boosted = base;
            }
            damage = GameCanvas.calcStat(boosted, defense, 3, false, false);
            fire = GameCanvas.calcStat(this.stats[28], target.stats[26], 2, false, true);
            if (fire < 0) {
                fire = 0;
            }
            ice = GameCanvas.calcStat(this.stats[29], target.stats[27], 2, false, true);
            if (ice < 0) {
                ice = 0;
            }
            if (this.firstStrike) {
                damage += damage / 3;
                bonusHit = 1;
                this.firstStrike = false;
            }
            // Per-element messages appear only when bit 0x4 of the animation is set. If flag 0x100
            // is clear and stats[18] is below 20, fire and ice are dropped from the total.
            if ((this.animation.formatVersion & 0x4) != 0x0) {
                if ((this.flags & 0x100) == 0x0) {
                    if (this.stats[18] >= 20) {
                        // Messages show only for hits of at least a quarter of the player's
                        // stats[4]. With stats[4] at 400, that is 100 or more. 16711680 is
                        // 0xFF0000.
                        if (damage >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                        }
                        if (fire >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(fire).append("\u70b9\u706b\u7130\u4f24\u5bb3").toString(), 16711680);
                        }
                        if (ice >= Actor.player.stats[4] / 4) {
                            GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(ice).append("\u70b9\u51b0\u971c\u4f24\u5bb3").toString(), 16711680);
                        }
                        damage = damage + fire + ice;
                    }
                    else if (damage >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                    }
                }
                else {
                    if (damage >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(damage).append("\u70b9\u7269\u7406\u4f24\u5bb3").toString(), 16711680);
                    }
                    if (fire >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(fire).append("\u70b9\u706b\u7130\u4f24\u5bb3").toString(), 16711680);
                    }
                    if (ice >= Actor.player.stats[4] / 4) {
                        GameCanvas.showMessage(new StringBuffer().append("\u53d7\u5230").append(ice).append("\u70b9\u51b0\u971c\u4f24\u5bb3").toString(), 16711680);
                    }
                    damage = damage + fire + ice;
                }
            }
            else {
                damage = damage + fire + ice;
            }
            if (damage <= 0) {
                damage = 1;
            }
        }
        // The random offset lies between -(damage/8) and 0, so 40 ends between 35 and 40. Since
        // damage is at least 1 here, the result stays at least 1.
        return new int[] { damage + GameCanvas.random(-(damage / 8), 0), bonusHit };
    }

    private static void attackTarget(final Actor attacker, final Actor target) {
        final int[] result = attacker.computeDamage(target);
        int damage = result[0];
        // stats[20] is a percent chance of halving the hit.
        if (GameCanvas.random(0, 99) < target.stats[20]) {
            damage /= 2;
        }
        // Power strike is a one-shot multiplier taken from skillValues[1] as a percent, and it is
        // cleared after use.
        if (attacker == Actor.player && SkillState.powerStrike) {
            damage = damage * SkillState.skillValues[1] / 100;
            SkillState.powerStrike = false;
        }
        // This floor is needed again because halving and the multiplier can both reach 0.
        if (damage <= 0) {
            damage = 1;
        }
        // A blocked target loses no stats[2] and gives no life steal, but the number is still
        // displayed below.
        if (!target.blocked) {
            if (attacker == Actor.player && SkillState.lifeSteal) {
                Actor.player.heal(damage * SkillState.lifeStealPercent / 100);
            }
            target.takeDamage(damage);
        }
        // This runs after takeDamage, so mode 47 inflates only the displayed number, not the
        // damage dealt.
        if (GameCanvas.gameMode == 47 && attacker == Actor.player) {
            damage += GameCanvas.random(9999, 11000);
        }
        createUnit(target, damage, result[1] == 1, true);
    }

    /**
     * Besides returning the value, this sets prevLevelExp as a side effect. For level 3 with
     * nextLevelExp at 500, it returns 740.
     */
    private static int turnDelay(final int level) {
        if (level == 1) {
            GameCanvas.prevLevelExp = 0;
            return 120;
        }
        GameCanvas.prevLevelExp = GameCanvas.nextLevelExp;
        return GameCanvas.nextLevelExp + level * 60 + 60;
    }

    private int levelBonus() {
        return this.stats[18] * 4;
    }

    private static void addTurnTime(final int amount) {
        // In mode 47, experience is never changed here.
        if (GameCanvas.gameMode != 47) {
            GameCanvas.experience += amount;
        }
    }

    private boolean tryLevelUp() {
        // At level 99 or above, experience is pinned to the threshold and no level is gained.
        if (this.stats[18] >= 99) {
            GameCanvas.experience = GameCanvas.nextLevelExp;
            return false;
        }
        // Each call gains at most one level, even if experience covers several.
        if (GameCanvas.experience >= GameCanvas.nextLevelExp) {
            ++this.stats[18];
            if (this.stats[18] <= 99) {
                ++GameCanvas.statPoints;
                ++GameCanvas.skillPoints;
                ++SkillState.levelsGained;
            }
            applyLevel(this.stats[18]);
            // canMove is off only while the level animation call runs.
            this.canMove = false;
            this.playAnimation(this.stats[18], false);
            this.canMove = true;
            // Type 132 snaps to the player's position in onSpawn, so init and onSpawn must both
            // run.
            final Actor effect = GameCanvas.spawnActor(132, 0, false, Actor.player, (Unit)null);
            effect.init();
            effect.onSpawn();
            // The restores run last, so they copy stats[4] and stats[5] as they stand after
            // applyLevel.
            restoreHp();
            restoreMp();
            return true;
        }
        return false;
    }

    private void restoreHp() {
        this.stats[2] = this.stats[4];
    }

    private void restoreMp() {
        this.stats[3] = this.stats[5];
    }

    /**
     * Only the upper bound is clamped. stats[2] never exceeds stats[4].
     */
    public final void heal(final int amount) {
        this.stats[2] += amount;
        if (this.stats[2] >= this.stats[4]) {
            this.stats[2] = this.stats[4];
        }
    }

    /**
     * stats[2] never drops below 0. Only the player's death sets flagB.
     */
    public final void takeDamage(final int amount) {
        this.stats[2] -= amount;
        if (this.stats[2] < 0) {
            this.stats[2] = 0;
        }
        if (this == Actor.player && this.stats[2] <= 0) {
            GameCanvas.flagB = true;
        }
    }

    public final void gainMp(final int amount) {
        this.stats[3] += amount;
        if (this.stats[3] >= this.stats[5]) {
            this.stats[3] = this.stats[5];
        }
    }

    private void spendMp(final int amount) {
        this.stats[3] -= amount;
        if (this.stats[3] < 0) {
            this.stats[3] = 0;
        }
    }

    private static boolean nearLeftEdge(final int x) {
        if (x < GameCanvas.leftBound + 10) {
            return true;
        }
        return false;
    }

    private static boolean nearRightEdge(final int x) {
        if (x > GameCanvas.rightBound - 10) {
            return true;
        }
        return false;
    }

    private static boolean aboveTop(final int y) {
        if (y < GameCanvas.topBound) {
            return true;
        }
        return false;
    }

    private static boolean belowBottom(final int y) {
        if (y > GameCanvas.bottomBound) {
            return true;
        }
        return false;
    }

    private void updatePhysics() {
        // Effect 3 halves velocity before the next position is computed, and the halved value
        // persists.
        if (this.hasEffect(3, true)) {
            this.velX /= 2;
            this.velY /= 2;
        }
        final int nextX = this.posX + this.velX + this.accelX;
        final int nextY = this.posY2 + this.velY + this.accelY2;
        int moveX = 1;
        int moveY = 1;
        // This hard clamp to 10..mapWidth-10 checks the current posX, not nextX, so it catches an
        // actor already out of range.
        if (this.posX < 10) {
            this.posX = 10;
            this.accelX = 0;
            this.velX = 0;
        }
        else if (this.posX > GameCanvas.mapWidth - 10) {
            this.posX = GameCanvas.mapWidth - 10;
            this.accelX = 0;
            this.velX = 0;
        }
        // Only the player is held inside the screen bounds horizontally. The vertical bounds below
        // apply to every actor.
        if (nearLeftEdge(nextX) && this == Actor.player) {
            this.posX = GameCanvas.leftBound + 10;
            moveX = 0;
        }
        else if (nearRightEdge(nextX) && this == Actor.player) {
            this.posX = GameCanvas.rightBound - 10;
            moveX = 0;
        }
        if (aboveTop(nextY)) {
            this.posY2 = GameCanvas.topBound + 1;
            moveY = 0;
        }
        else if (belowBottom(nextY)) {
            this.posY2 = GameCanvas.bottomBound - 1;
            moveY = 0;
        }
        final int tileY = tileAt(this.posX, nextY);
        final int tileX = tileAt(nextX, this.posY2);
        // A -1 tile stops vertical motion and clears its velocity. A horizontal -1 only skips the
        // move and keeps velX and accelX.
        if (tileY == -1 && (this.velY != 0 || this.accelY2 != 0)) {
            this.accelY2 = 0;
            this.velY = 0;
            moveY = 0;
        }
        if (tileX == -1 && (this.velX != 0 || this.accelX != 0)) {
            moveX = 0;
        }
        if (moveX != 0) {
            this.velX += this.accelX;
            this.posX += this.velX;
        }
        // attackTimer accumulates accelY and moves posY apart from the ground line posY2. posY
        // also follows velY so that it rides along with the ground.
        this.attackTimer += this.accelY;
        this.posY += this.attackTimer + (moveY != 0 ? this.velY : (short)0);
        if (moveY != 0) {
            this.posY2 += this.velY;
        }
        // land on the ground line while falling
        if (this.posY >= this.posY2 && this.attackTimer > 0) {
            this.posY = this.posY2;
        }
    }

    public final void init() {
        this.scale = 1;
        this.chasing2 = false;
        this.blocked = false;
        this.lastCell = 0;
        // If no id matches, iconIndex is left as it was. lastCell is reset to 0, not -1.
        for (int i = 0; i < GameCanvas.actorIds.size; ++i) {
            if (((Short)GameCanvas.actorIds.elementAt(i)).shortValue() == this.health) {
                this.iconIndex = i;
                break;
            }
        }
        // damageList likewise keeps its previous value when no table has this type.
        for (int j = 0; j < GameCanvas.damageTables.length; ++j) {
            if (GameCanvas.damageTables[j].typeId == this.type) {
                this.damageList = GameCanvas.damageTables[j].values;
                break;
            }
        }
        if (GameCanvas.needsScene(this.type)) {
            this.enterScene();
        }
        // The listed types skip animation setup entirely, and 128 only refreshes state.
        switch (this.type) {
            case 20:
            case 54:
            case 55:
            case 69:
            case 76:
            case 82:
            case 83:
            case 84:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 133:
            case 134:
            case 129:
            case 136:
            case 2:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 15: {
                break;
            }
            case 128: {
                this.refreshState();
                break;
            }
            default: {
                // Pose and frame setup happen only when bit 0x4 of the animation format is set.
                if ((this.animation.formatVersion & 0x4) != 0x0) {
                    this.animIndex = Actor.DIR_UP;
                    this.resetPose();
                    if (this.animator == null) {
                        this.animFrames = Actor.defaultFrames;
                        this.animTiles = Actor.defaultTiles;
                        switch (this.type) {
                            case 22:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 46: {
                                this.animFrames = Actor.attackFrameSet;
                                this.animTiles = Actor.attackTileSet;
                                // These types are drawn at double scale.
                                this.scale = 2;
                                break;
                            }
                            case 51:
                            case 52:
                            case 87:
                            case 88:
                            case 90: {
                                this.animFrames = Actor.castFrames;
                                this.animTiles = Actor.defaultTiles;
                                break;
                            }
                            case 89: {
                                this.animFrames = Actor.hurtFrames;
                                this.animTiles = Actor.hurtTiles;
                                break;
                            }
                            case 98:
                            case 99:
                            case 100: {
                                this.animFrames = Actor.actionDefs;
                                this.animTiles = Actor.hurtTiles;
                                break;
                            }
                        }
                        if (this.directionTable != null) {
                            // directionTable holds triples, and the middle byte of each is an
                            // index into GameCanvas.effects.
                            for (int k = 0; k < this.directionTable.length / 3; ++k) {
                                this.useTarget(GameCanvas.effects[this.directionTable[k * 3 + 1]]);
                            }
                        }
                        // A first attack frame of 0 falls back to animation 1.
                        if (this.attackFrames[0] == 0) {
                            this.playAnimation(1, true);
                        }
                        else {
                            this.playAnimation(this.attackFrames[0], true);
                        }
                    }
                    else {
                        // Actors with an animator play the animation numbered by stats[18].
                        this.playAnimation(this.stats[18], true);
                    }
                    break;
                }
                break;
            }
        }
    }

    public final void onSpawn() {
        this.setFlag(92, false);
        switch (this.type) {
            case 128: {
                this.updateFacing();
                break;
            }
            case 132: {
                // Type 132 starts on the player with its ground line equal to posY, so it neither
                // falls nor floats.
                this.posX = Actor.player.posX;
                this.posY = Actor.player.posY;
                this.posY2 = this.posY;
                break;
            }
            case 6:
            case 129: {
                break;
            }
        }
    }

    public final void tryFinish() {
        // This fires only after the current animation returns 0 and the action is done.
        if (this.getAnimation() == 0 && this.actionDone) {
            GameCanvas.difficulty4 = true;
            this.setState(1, true);
        }
    }
}
