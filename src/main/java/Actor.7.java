import java.util.Stack;

/**
 * A game actor that runs script paths from Game.questLog, reacts to the hero entering its hit box,
 * and spawns other actors in set patterns.
 */
public final class Actor {
    public static Actor hero, prompt;
    public Animator animator;
    public boolean chasing;
    public byte cooldown3;
    public static boolean paused;
    public static byte alignment;
    public int posX, posY, posY2;
    public Animation animation;
    public Actor parent;
    public boolean blocked = false;
    /**
     * The spawn methods read this as the facing: 0 up, 1 down, 2 right, 3 left, as their case
     * labels mark.
     */
    public byte animIndex = DIR_UP;
    public static byte DIR_UP = 0, DIR_DOWN = 1;
    public int type;
    public byte direction;
    public short velX, velY;
    public byte[] animFrames;
    /**
     * Every spawn method here passes index 18 to setDuration.
     */
    public short[] stats = new short[38];
    public int iconIndex = -1, lastCell = -1;
    public boolean isHidden = false;
    public boolean dying;
    public Stack actionQueue = new Stack();
    public boolean chasing2;

    /**
     * True only for an actor with no animator but with animFrames and an animation whose flags
     * include bit 4.
     */
    private boolean isBlockedTile() {
        if (this.animator == null
                && this.animFrames != null && this.animation != null && (this.animation.flags & 4) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean canSeeHero() {
        return false;
    }
    
    /**
     * Fires one type-96 actor from this actor toward the hero, along the axis of the watcher's
     * facing. animIndex 0 and 1 give a vertical shot, and 2 and 3 a horizontal one; other values
     * spawn nothing.
     */
    private void spawnVolley(Actor watcher) {
        Actor shl = null;
        switch (watcher.animIndex) {
            case 0:
                shl = Game.spawnActor(96, 0x01, true, this, null);
                shl.setFlag(0x01, false);
                // This assigns the array reference, so the spawned actor shares this actor's
                // stats, and changes made through either are seen by both.
                shl.stats = this.stats;
                shl.spawnNear(this, true);
                shl.setDuration(this.stats[18], false);
                // The offset to the hero is divided by a fifteenth of the distance. For example,
                // if distance returns 150, fDist is 10, and a vertical offset of 120 gives velY
                // 12.
                int fDist = MathUtil.distance(Math.abs(hero.posX - posX), Math.abs(hero.posY2 - posY2));
                fDist /= 15;
                // Distances under 15 give 0 after the division; clamping to 1 avoids a division by
                // zero below.
                if (fDist <= 0) {
                    fDist = 1;
                }
                shl.velX = 0;
                shl.velY = (short) ((hero.posY2 - posY2) / fDist);
                if (velY >= 0) {
                    velY = (short) -1;
                }
                break;
            case 1:
                shl = Game.spawnActor(96, 0x02, true, this, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(this, true);
                shl.setDuration(this.stats[18], false);
                int fDist2 = MathUtil.distance(Math.abs(hero.posX - posX), Math.abs(hero.posY2 - posY2));
                fDist2 /= 15;
                if (fDist2 <= 0) {
                    fDist2 = 1;
                }
                shl.velX = 0;
                shl.velY = (short) ((hero.posY2 - posY2) / fDist2);
                if (velY <= 0) {
                    velY = (short) 1;
                }
                break;
            case 2:
                shl = Game.spawnActor(96, 0x03, true, this, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(this, true);
                shl.setDuration(this.stats[18], false);
                int fDist3 = MathUtil.distance(Math.abs(hero.posX - posX), Math.abs(hero.posY2 - posY2));
                fDist3 /= 15;
                if (fDist3 <= 0) {
                    fDist3 = 1;
                }
                shl.velX = (short) ((hero.posX - posX) / fDist3);
                shl.velY = 0;
                if (velX <= 0) {
                    velX = (short) 1;
                }
                break;
            case 3:
                shl = Game.spawnActor(96, 0x03, true, this, null);
                shl.setFlag(0x01, true);
                shl.stats = this.stats;
                shl.spawnNear(this, true);
                shl.setDuration(this.stats[18], false);
                int fDist4 = MathUtil.distance(Math.abs(hero.posX - posX), Math.abs(hero.posY2 - posY2));
                fDist4 /= 15;
                if (fDist4 <= 0) {
                    fDist4 = 1;
                }
                shl.velX = (short) ((hero.posX - posX) / fDist4);
                shl.velY = 0;
                if (velX >= 0) {
                    velX = (short) -1;
                }
                break;
        }
    }
    
    private void spawnAtSelf() {
        Actor actor = Game.spawnActor(96, 0x00, true, this, null);
        actor.posX = posX;
        // posY and posY2 both take this actor's posY2; the spawn methods keep the two equal on new
        // actors.
        actor.posY2 = actor.posY = posY2;
    }
    
    /**
     * Spawns two type-96 actors near watcher for direction par1 (0 up, 1 down, 2 right, 3 left):
     * one straight and one diagonal, both at speed par2. With par1 0 and par2 4, they move at
     * (0,-4) and (-4,-4). The watcher owns them, but their stats and duration come from this
     * actor.
     */
    private void spawnPair(Actor watcher, int par1, int par2) {
        Actor shl = null, shl2 = null, shl3 = null, shl4 = null, shl5 = null, shl6 = null, shl7 = null, shl8 = null;
        switch (par1) {
            case 0: //Top
                shl = Game.spawnActor(96, 0x01, true, watcher, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(watcher, true);
                shl.setDuration(this.stats[18], false);
                shl.velX = 0;
                shl.velY = (short) -par2;
                shl2 = Game.spawnActor(96, 0x01, true, watcher, null);
                shl2.setFlag(0x01, false);
                shl2.stats = this.stats;
                shl2.spawnNear(watcher, true);
                shl2.setDuration(this.stats[18], false);
                shl2.velX = (short) -par2;
                shl2.velY = (short) -par2;
                break;
            case 1: //Bottom
                shl3 = Game.spawnActor(96, 0x02, true, watcher, null);
                shl3.setFlag(0x01, false);
                shl3.stats = this.stats;
                shl3.spawnNear(watcher, true);
                shl3.setDuration(this.stats[18], false);
                shl3.velX = 0;
                shl3.velY = (short) par2;
                shl4 = Game.spawnActor(96, 0x02, true, watcher, null);
                shl4.setFlag(0x01, false);
                shl4.stats = this.stats;
                shl4.spawnNear(watcher, true);
                shl4.setDuration(this.stats[18], false);
                shl4.velX = (short) par2;
                shl4.velY = (short) par2;
                break;
            case 2: //Right
                shl5 = Game.spawnActor(96, 0x03, true, watcher, null);
                shl5.setFlag(0x01, false);
                shl5.stats = this.stats;
                shl5.spawnNear(watcher, true);
                shl5.setDuration(this.stats[18], false);
                shl5.velX = (short) par2;
                shl5.velY = 0;
                shl6 = Game.spawnActor(96, 0x03, true, watcher, null);
                shl6.setFlag(0x01, false);
                shl6.stats = this.stats;
                shl6.spawnNear(watcher, true);
                shl6.setDuration(this.stats[18], false);
                shl6.velX = (short) par2;
                shl6.velY = (short) -par2;
                break;
            case 3: // Left
                shl7 = Game.spawnActor(96, 0x03, true, watcher, null);
                shl7.setFlag(0x01, true);
                shl7.stats = this.stats;
                shl7.spawnNear(watcher, true);
                shl7.setDuration(this.stats[18], false);
                shl7.velX = (short) -par2;
                shl7.velY = 0;
                shl8 = Game.spawnActor(96, 0x03, true, watcher, null);
                shl8.setFlag(0x01, true);
                shl8.stats = this.stats;
                shl8.spawnNear(watcher, true);
                shl8.setDuration(this.stats[18], false);
                shl8.velX = (short) -par2;
                shl8.velY = (short) par2;
                break;
        }
    }
    
    /**
     * Spawns an actor of type par5 at a random offset of up to par3/par4
     * around (par1, par2), or around the hero when home is set; it takes its
     * duration from spawner.
     */
    private void spawnScattered(int par1, int par2, int par3, int par4, int par5,
        Actor spawner, boolean home) {
        Actor actor = Game.spawnActor(par5, 0x00, true, this, null);
        int locX = Game.randomRange(-par3, par3);
        int locY = Game.randomRange(-par4, par4);
        if (home) {
            actor.posX = hero.posX + locX;
            actor.posY2 = hero.posY2 + locY;
            actor.posY = actor.posY2;
        }
        else {
            actor.posX = par1 + locX;
            actor.posY2 = par2 + locY;
            actor.posY = actor.posY2;
        }
        actor.parent = spawner;
        // parent is set first because the duration is read through it, so a null spawner throws a
        // NullPointerException here.
        actor.setDuration(actor.parent.stats[18], true);
    }
    
    /**
     * Like spawnScattered, with trail1/trail2 as the spawned actor's type and
     * subtype; depend places it around the hero instead of (locX, locY).
     */
    private void spawnNearTyped(int locX, int locY, int rangex, int rangey, int trail1, int trail2, Actor spawner, boolean depend) {
        Actor actor = Game.spawnActor(trail1, trail2, true, this, null);
        int rx = Game.randomRange(-rangex, rangex);
        int ry = Game.randomRange(-rangey, rangey);
        if (depend) {
            actor.posX = hero.posX +rx;
            actor.posY2 = hero.posY2 + ry;
            actor.posY = actor.posY2;
        }
        else {
            actor.posX = locX + rx;
            actor.posY2 = locY + ry;
            actor.posY = actor.posY2;
        }
        actor.parent = spawner;
        actor.setDuration(actor.parent.stats[18], true);
    }
    
    /**
     * Fires one actor in the spawner's facing direction, plus two diagonal
     * ones when symmetry is set.
     */
    private void spawnSpread(int widthp, int heightp, int trailtype, Actor spawner, boolean rand, boolean symmetry) {
        Actor shl = null, shl2 = null, shl3 = null;
        int cd1 = 0, cd2 = 0;
        // With rand set, width and height are drawn separately, so the diagonal actors need not
        // move at equal horizontal and vertical speed.
        int width = rand ? Game.randomRange(1, widthp) : widthp;
        int height = rand ? Game.randomRange(1, heightp) : heightp;
        switch (spawner.animIndex) {
            case 0: //Top (north)
                // Spawned actors are owned by this actor but placed near spawner, whose animIndex
                // picks the direction; other values spawn nothing.
                shl = Game.spawnActor(trailtype, 0x00, true, this, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(spawner, true);
                shl.setDuration(this.stats[18], false);
                shl.velX = 0;
                shl.velY = (short) -height;
                if(symmetry) {
                    shl2 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl2.setFlag(0x01, false);
                    shl2.stats = this.stats;
                    shl2.spawnNear(spawner, true);
                    shl2.setDuration(this.stats[18], false);
                    shl2.velX = (short) -width;
                    shl2.velY = (short) -height;
                    shl3 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl3.setFlag(0x01, false);
                    shl3.stats = this.stats;
                    shl3.spawnNear(spawner, true);
                    shl3.setDuration(this.stats[18], false);
                    shl3.velX = (short) width;
                    shl3.velY = (short) -height;
                }
                break;
            case 1: //Bottom
                shl = Game.spawnActor(trailtype, 0x00, true, this, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(spawner, true);
                shl.setDuration(this.stats[18], false);
                shl.velX = 0;
                shl.velY = (short) height;
                if(symmetry) {
                    shl2 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl2.setFlag(0x01, false);
                    shl2.stats = this.stats;
                    shl2.spawnNear(spawner, true);
                    shl2.setDuration(this.stats[18], false);
                    shl2.velX = (short) -width;
                    shl2.velY = (short) height;
                    shl3 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl3.setFlag(0x01, false);
                    shl3.stats = this.stats;
                    shl3.spawnNear(spawner, true);
                    shl3.setDuration(this.stats[18], false);
                    shl3.velX = (short) width;
                    shl3.velY = (short) height;
                }
                break;
            case 2: //Right
                shl = Game.spawnActor(trailtype, 0x00, true, this, null);
                shl.setFlag(0x01, false);
                shl.stats = this.stats;
                shl.spawnNear(spawner, true);
                shl.setDuration(this.stats[18], false);
                shl.velX = (short) width;
                shl.velY = 0;
                if(symmetry) {
                    shl2 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl2.setFlag(0x01, false);
                    shl2.stats = this.stats;
                    shl2.spawnNear(spawner, true);
                    shl2.setDuration(this.stats[18], false);
                    shl2.velX = (short) width;
                    shl2.velY = (short) height;
                    shl3 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl3.setFlag(0x01, false);
                    shl3.stats = this.stats;
                    shl3.spawnNear(spawner, true);
                    shl3.setDuration(this.stats[18], false);
                    shl3.velX = (short) width;
                    shl3.velY = (short) -height;
                }
                break;
            case 3: // Left
                shl = Game.spawnActor(trailtype, 0x00, true, this, null);
                shl.setFlag(0x01, true);
                shl.stats = this.stats;
                shl.spawnNear(spawner, true);
                shl.setDuration(this.stats[18], false);
                shl.velX = (short) -width;
                shl.velY = 0;
                if(symmetry) {
                    shl2 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl2.setFlag(0x01, true);
                    shl2.stats = this.stats;
                    shl2.spawnNear(spawner, true);
                    shl2.setDuration(this.stats[18], false);
                    shl2.velX = (short) -width;
                    shl2.velY = (short) -height;
                    shl3 = Game.spawnActor(trailtype, 0x00, true, this, null);
                    shl3.setFlag(0x01, true);
                    shl3.stats = this.stats;
                    shl3.spawnNear(spawner, true);
                    shl3.setDuration(this.stats[18], false);
                    shl3.velX = (short) -width;
                    shl3.velY = (short) height;
                }
                break;
        }
    }
    
    /**
     * Like spawnSpread, with a subtype per direction; when rand is set the
     * random width is used for the height too.
     */
    private void spawnSpreadWide(int widthp, int heightp, int trailtype, int traildir1, int trailsub2, int trailsub3, int trailsub4, int trailsub5, Actor spawner, boolean rand, boolean symmetry) {
    	Actor shl = null, shl2 = null, shl3 = null;
        int cd1 = 0, cd2 = 0;
        int width = rand ? Game.randomRange(1, widthp) : widthp;
        // Reusing width keeps the diagonals at equal horizontal and vertical speed. For example,
        // width 3 gives (-3,-3) and (3,-3) when facing up.
        int height = rand ? width : heightp;
        
        switch (spawner.animIndex) {
        case 0: //Top (north)
            // traildir1 is used only when facing up, trailsub2 only when facing down, and
            // trailsub3 for both right and left. The diagonals use trailsub4 or trailsub5.
            shl = Game.spawnActor(trailtype, traildir1, true, this, null);
            shl.setFlag(0x01, false);
            shl.stats = this.stats;
            shl.spawnNear(spawner, true);
            shl.setDuration(this.stats[18], false);
            shl.velX = 0;
            shl.velY = (short) -height;
            if(symmetry) {
            	
            	// In this method, flag 0x01 is set on exactly the actors with negative velX.
            	shl2 = Game.spawnActor(trailtype, trailsub4, true, this, null);
                shl2.setFlag(0x01, true);
                shl2.stats = this.stats;
                shl2.spawnNear(spawner, true);
                shl2.setDuration(this.stats[18], false);
                shl2.velX = (short) -width;
                shl2.velY = (short) -height;
                shl3 = Game.spawnActor(trailtype, trailsub4, true, this, null);
                shl3.setFlag(0x01, false);
                shl3.stats = this.stats;
                shl3.spawnNear(spawner, true);
                shl3.setDuration(this.stats[18], false);
                shl3.velX = (short) width;
                shl3.velY = (short) -height;
            }
            break;
        case 1: //Bottom
        	shl = Game.spawnActor(trailtype, trailsub2, true, this, null);
            shl.setFlag(0x01, false);
            shl.stats = this.stats;
            shl.spawnNear(spawner, true);
            shl.setDuration(this.stats[18], false);
            shl.velX = 0;
            shl.velY = (short) height;
            if(symmetry) {
            	shl2 = Game.spawnActor(trailtype, trailsub5, true, this, null);
                shl2.setFlag(0x01, true);
                shl2.stats = this.stats;
                shl2.spawnNear(spawner, true);
                shl2.setDuration(this.stats[18], false);
                shl2.velX = (short) -width;
                shl2.velY = (short) height;
                shl3 = Game.spawnActor(trailtype, trailsub5, true, this, null);
                shl3.setFlag(0x01, false);
                shl3.stats = this.stats;
                shl3.spawnNear(spawner, true);
                shl3.setDuration(this.stats[18], false);
                shl3.velX = (short) width;
                shl3.velY = (short) height;
            }
            break;
        case 2: //Right
        	shl = Game.spawnActor(trailtype, trailsub3, true, this, null);
        	shl.setFlag(0x01, false);
            shl.stats = this.stats;
            shl.spawnNear(spawner, true);
            shl.setDuration(this.stats[18], false);
            shl.velX = (short) width;
            shl.velY = 0;
            if(symmetry) {
            	shl2 = Game.spawnActor(trailtype, trailsub5, true, this, null);
                shl2.setFlag(0x01, false);
                shl2.stats = this.stats;
                shl2.spawnNear(spawner, true);
                shl2.setDuration(this.stats[18], false);
                shl2.velX = (short) width;
                shl2.velY = (short) height;
                shl3 = Game.spawnActor(trailtype, trailsub4, true, this, null);
                shl3.setFlag(0x01, false);
                shl3.stats = this.stats;
                shl3.spawnNear(spawner, true);
                shl3.setDuration(this.stats[18], false);
                shl3.velX = (short) width;
                shl3.velY = (short) -height;
            }
            break;
        case 3: // Left
        	System.out.println("\u5de6"+trailsub3);
        	shl = Game.spawnActor(trailtype, trailsub3, true, this, null);
            shl.setFlag(0x01, true);
            shl.stats = this.stats;
            shl.spawnNear(spawner, true);
            shl.setDuration(this.stats[18], false);
            shl.velX = (short) -width;
            shl.velY = 0;
            if(symmetry) {
            	shl2 = Game.spawnActor(trailtype, trailsub4, true, this, null);
                shl2.setFlag(0x01, true);
                shl2.stats = this.stats;
                shl2.spawnNear(spawner, true);
                shl2.setDuration(this.stats[18], false);
                shl2.velX = (short) -width;
                shl2.velY = (short) -height;
                shl3 = Game.spawnActor(trailtype, trailsub5, true, this, null);
                shl3.setFlag(0x01, true);
                shl3.stats = this.stats;
                shl3.spawnNear(spawner, true);
                shl3.setDuration(this.stats[18], false);
                shl3.velX = (short) -width;
                shl3.velY = (short) height;
            }
            break;
        }
    }
    
    /**
     * Spawns an actor of type par1/par4 at this actor's position; par5 clears
     * flag 4 of the spawned actor's animation.
     */
    private void spawnAt(int par1, int par4, boolean par5) {
        Actor actor = Game.spawnActor(par1, par4, true, this, null);
        actor.posX = posX;
        actor.posY2 = actor.posY = posY2;
        if(par5) {
            // Clearing bit 4 keeps isBlockedTile from reporting the spawned actor as blocking.
            actor.animation.flags &= ~4;
        }
    }
    
    /**
     * Negative indexes are ignored and leave the current path state untouched, so the default
     * iconIndex of -1 never starts a path. isHidden doubles as the flag that makes update2 run the
     * current cell on each call.
     */
    private void startPath(int input1) {
        if (input1 < 0) {
            return;
        }
        isHidden = true;
        iconIndex = input1;
        lastCell = 0;
        dying = false;
    }

   public final void stepPath() {dying = false;
        // iconIndex must name a questLog entry holding short[][] rows, or the cast fails.
        short[][] iconmap = (short[][]) Game.questLog.get(iconIndex);
        lastCell++;
        // The last row of a path is never run. With four rows, cells 1 and 2 run here, and
        // reaching cell 3 finishes the path.
        if (lastCell >= iconmap.length - 1) {
            finishPath(false);
        }
        else {
            runScript(iconmap[lastCell]);
        }
    }

    /**
     * Advances like stepPath but leaves the new cell to be run by update2 on its next call.
     */
    public final void skipStep() {
        dying = false;
        short[][] iconmap = (short[][]) Game.questLog.get(iconIndex);
        lastCell++;
        if (lastCell >= iconmap.length - 1) {
            finishPath(false);
        }
    }

    /**
     * actionQueue holds int[] pairs of {path index, cell}. A normal finish resumes the most
     * recently pushed path. An emergency pops every entry, leaving iconIndex and lastCell at the
     * oldest one, and then still ends the path by falling through to clear isHidden.
     */
    private void finishPath(boolean emergency) {
        if (emergency) {
            while (!actionQueue.empty()) {
                int[] cell = (int[]) actionQueue.pop();
                startPath(cell[0]);
                // startPath resets lastCell to 0, so the saved cell must be written after it, or
                // the resumed path would restart from its first row.
                lastCell = cell[1];
            }
            actionQueue.removeAllElements();
        }
        else {
            if (!actionQueue.empty()) {
                int[] cell = (int[]) actionQueue.pop();
                startPath(cell[0]);
                lastCell = cell[1];
                return;
            }
        }
        // dying is raised only when no saved path was resumed; stepPath and skipStep clear it
        // again.
        isHidden = false;
        dying = true;
    }

   public final void update2() {
	   
        if (!isHidden) {
            if (type == 0) {
                // Type 0 actors start their path automatically unless flag 0x08 is set. The
                // isHidden guard above keeps a running path from being restarted at cell 0.
                if (!hasFlag(0x08) && !isHidden) {
                    startPath(iconIndex);
                }
            }
            else {
                // chasing2 latches once the path starts, so the trigger does not fire again on
                // every update. It is cleared when the hero leaves the hit box.
                if (!chasing2) {
                    if (containsPoint(hero.posX, hero.posY2, computeHitBox())) {
                        if (canSeeHero()) {
                            if (!hero.blocked) {
                                // prompt is static and shared by all actors, so only one exists at
                                // a time. It is spawned 40 above this actor's posY2.
                                if (prompt == null) {
                                    prompt = Game.spawnActor(19, 2, true, this,
                                        null);
                                    prompt.posY = posY2 - 40;
                                    prompt.posY2++;
                                }
                                if (Game
                                    .isKeyPressed(0x0010)) {
                                    chasing2 = true;
                                    startPath(iconIndex);
                                    // Both this actor and the hero stay blocked while a path
                                    // started by the key press runs.
                                    blocked = true;
                                    hero.blocked = true;
                                    setMode(0, true);
                                    hero.setState((byte) 0);
                                    hero.updateAppearance();
                                }
                            }
                        }
                        else {
                            chasing2 = true;
                            startPath(iconIndex);
                        }
                    }
                    else {
                        // Only the actor that owns the shared prompt releases it, so leaving one
                        // actor's area does not remove a prompt another actor placed.
                        if (prompt != null && prompt.parent == this) {
                            prompt.release();
                            prompt = null;
                        }
                    }
                }
                else {
                    if (canSeeHero()) {
                        if (!isHidden) {
                            chasing2 = false;
                            blocked = false;
                            hero.blocked = false;
                        }
                    }
                    else {
                        if (!containsPoint(hero.posX, hero.posY2, computeHitBox())) {
                            chasing2 = false;
                        }
                    }
                }
            }
        }
        if (!isHidden) {
            return;
        }
        // This runs after the trigger checks, so a path started above runs its first cell in the
        // same call. Nothing runs while the game is busy or Game.paused is set.
        if (!Game.current().busy
            && !Game.paused) {
            runScript(((short[][]) Game.questLog
                .get(iconIndex))[lastCell]);
        }
    }
}
