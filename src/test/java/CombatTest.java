import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Combat on the field map (map 1): melee attacks, enemy AI, kills, drops and respawn,
 * experience and level-up, hero death, status effects, then the damage rules
 * and the level thresholds.
 */
public class CombatTest extends GameTest {

    private static Actor melee() {
        return GameCanvas.activeSprites[1];
    }

    private static Actor ranged() {
        return GameCanvas.activeSprites[2];
    }

    /** Puts the hero 30 px left of the enemy, facing it (RIGHT pressed as a player does). */
    private static void standBeside(Actor hero, Actor enemy) {
        press(Canvas.KEY_NUM6);
        hero.x = (short) (enemy.x - 30);
        hero.y = hero.groundY = enemy.groundY;
    }

    /** Holds FIRE beside the enemy until its HP changes; returns the HP it lost. */
    private static int strike(Actor hero, Actor enemy) {
        int hp = enemy.stats[2];
        canvas.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 100 && enemy.stats[2] == hp; i++) {
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
        }
        canvas.keyReleased(Canvas.KEY_NUM5);
        tick(1);
        return hp - enemy.stats[2];
    }

    /** Kills the enemy with one hit and waits until it lies hidden in state 8. */
    private static void kill(Actor hero, Actor enemy) {
        enemy.stats[2] = 1;
        standBeside(hero, enemy);
        strike(hero, enemy);
        for (int i = 0; i < 100 && enemy.state != 8; i++) {
            tick(1);
        }
        assertEquals(8, enemy.state);
    }

    private static Actor live(int type) {
        for (int i = 0; i <= GameCanvas.activeCount; i++) {
            Actor a = GameCanvas.activeSprites[i];
            if (a != null && a.type == type && a.animation != null && !a.hasFlag(64)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void holdingFireHitsWithCombosAndDamageNumbers() throws Exception {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        standBeside(hero, enemy);
        int full = enemy.stats[2];
        int dealt = strike(hero, enemy);
        assertTrue(dealt > 0);
        Actor number = live(129);
        assertNotNull(number);
        assertEquals(dealt, number.stats[2]);
        // Held on, the attack goes on through the combo rows and lands again.
        canvas.keyPressed(Canvas.KEY_NUM5);
        int maxSlot = 0;
        for (int i = 0; i < 60; i++) {
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
            maxSlot = Math.max(maxSlot, hero.skillSlot);
        }
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertTrue(maxSlot >= 1);
        assertTrue(GameCanvas.maxCombo >= 2);
        assertTrue(enemy.stats[2] < full - dealt);

        // In town FIRE only shows the notice.
        Actor.changeMap(false, false, (short) 0, (short) 0, -1, -1, 0);
        tick(3);
        hero = Actor.player;
        canvas.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 10; i++) {
            tick(1);
            assertTrue(hero.state != 2);
        }
        canvas.keyReleased(Canvas.KEY_NUM5);
        assertEquals("主城无法攻击", tip());
    }

    @Test
    public void enemiesApproachStrikeAndShoot() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        hero.x = (short) (enemy.x + 20);
        hero.y = hero.groundY = (short) (enemy.groundY + 140);
        int far = Math.abs(enemy.groundY - hero.groundY);
        for (int i = 0; i < 300 && Math.abs(enemy.groundY - hero.groundY) >= far; i++) {
            tick(1);
        }
        assertTrue(Math.abs(enemy.groundY - hero.groundY) < far);
        // Beside the hero it strikes and his HP falls.
        hero.stats[2] = hero.stats[4];
        for (int i = 0; i < 300 && hero.stats[2] == hero.stats[4]; i++) {
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
        }
        assertTrue(hero.stats[2] < hero.stats[4]);
        // The ranged enemy fires its missiles (type 103).
        Actor archer = ranged();
        hero.x = (short) (archer.x - 100);
        hero.y = hero.groundY = archer.groundY;
        Actor missile = null;
        for (int i = 0; i < 300 && missile == null; i++) {
            tick(1);
            missile = live(103);
        }
        assertNotNull(missile);
        assertSame(archer, missile.leader);
        assertSame(archer.stats, missile.stats);
    }

    /**
     * The boss of stage 1 (type 42, flag 0x100) fires shots at the hero and places launchers that
     * spray more; the HUD's boss bar follows its HP, which its shots (sharing its stats) keep at
     * six times the normal maximum.
     */
    @Test
    public void bossFiresAndSummonsUnderItsBar() {
        newGame();
        Actor.changeMap(false, false, (short) 1, (short) 2, -1, -1, 0);
        tick(3);
        assertEquals(1, GameCanvas.trackedActors.size);
        Actor boss = (Actor) GameCanvas.trackedActors.get(0);
        assertEquals(42, boss.type);
        int max = boss.stats[22] + (boss.stats[18] * 10 + 100) * 6;
        assertEquals(max, boss.stats[4]);
        Actor hero = Actor.player;
        boolean shot = false, launcher = false;
        int hits = 0;
        for (int i = 0; i < 1500 && !(shot && launcher && hits > 0); i++) {
            int hp = hero.stats[2] = hero.stats[4];
            hero.x = (short) (boss.x - 100);
            hero.y = hero.groundY = boss.groundY;
            tick(1);
            hits += hero.stats[2] < hp ? 1 : 0;
            for (int k = 0; k <= GameCanvas.activeCount; k++) {
                Actor a = GameCanvas.activeSprites[k];
                if (a != null && a.type == 96 && a.leader == boss && !a.hasFlag(64)) {
                    launcher |= a.getAnimation() == 0;
                    // The boss's own volley shares its stats; the launchers' shots have their own.
                    shot |= a.getAnimation() != 0 && a.stats == boss.stats;
                }
            }
        }
        assertTrue(shot && launcher && hits > 0);
        assertEquals(max, boss.stats[4]);
        // The bar at the top of the HUD: full, then empty on its right half at half HP.
        Image frame = Image.createImage(240, 320);
        int[] px = new int[1];
        boss.stats[2] = boss.stats[4];
        canvas.paint(frame.getGraphics());
        frame.getRGB(px, 0, 1, 190, 26, 1, 1);
        assertEquals(0xFF00FF, px[0] & 0xFFFFFF);
        boss.stats[2] = (short) (boss.stats[4] / 2);
        canvas.paint(frame.getGraphics());
        frame.getRGB(px, 0, 1, 190, 26, 1, 1);
        assertTrue((px[0] & 0xFFFFFF) != 0xFF00FF);
    }

    @Test
    public void killCountsDropsPickupAndRespawn() throws Exception {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        int kills = GameCanvas.killCounts[48];
        Actor drop = null;
        // The table leaves a fifth of the rolls empty: kill until something drops.
        for (int k = 0; k < 8 && drop == null; k++) {
            kill(hero, enemy);
            assertTrue(enemy.hidden);
            assertEquals(kills + k + 1, GameCanvas.killCounts[48]);
            drop = live(6);
            if (drop == null) {
                for (int i = 0; i < 320 && enemy.hidden; i++) {
                    tick(1);
                }
            }
        }
        assertNotNull(drop);
        for (int i = 0; i < 30 && drop.state != 2; i++) {
            tick(1);
        }
        boolean gold = drop.getAnimation() == 9;
        int amount = drop.stats[3];
        int item = drop.stats[2];
        int money = GameCanvas.money;
        hero.x = drop.x;
        hero.y = hero.groundY = drop.groundY;
        tick(2);
        if (gold) {
            assertEquals(money + amount, GameCanvas.money);
            assertTrue(shown("得到" + amount + "金"));
        } else {
            assertNotNull(c.getItem(item));
            assertTrue(shown("得到" + c.itemInfos[item].name));
        }
        assertTrue(drop.hasFlag(64));
        // It comes back at its spawn point with full HP after its delay.
        hero.x = 60;
        for (int i = 0; i < 320 && enemy.hidden; i++) {
            tick(1);
        }
        assertFalse(enemy.hidden);
        assertFalse(enemy.hasFlag(4));
        assertEquals(enemy.stats[4], enemy.stats[2]);
    }

    @Test
    public void killExperienceLevelsUp() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        hero.stats[2] = 10;
        hero.stats[3] = 0;
        GameCanvas.experience = GameCanvas.nextLevelExp - 1;
        int stat = GameCanvas.statPoints;
        int skill = GameCanvas.skillPoints;
        enemy.stats[2] = 1;
        standBeside(hero, enemy);
        strike(hero, enemy);
        // A level-2 enemy gives 4 per level.
        assertEquals(119 + 8, GameCanvas.experience);
        assertEquals(2, hero.stats[18]);
        assertEquals(stat + 1, GameCanvas.statPoints);
        assertEquals(skill + 1, GameCanvas.skillPoints);
        assertEquals(hero.stats[4], hero.stats[2]);
        assertEquals(hero.stats[5], hero.stats[3]);
        assertEquals(300, GameCanvas.nextLevelExp);
        assertEquals(120, GameCanvas.prevLevelExp);
        assertNotNull(live(132));
    }

    @Test
    public void deathTakesAFifthOfTheMoneyOnceAndReturnsToTown() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        GameCanvas.money = 1000;
        hero.stats[2] = 1;
        for (int i = 0; i < 600 && GameCanvas.mapId == 1; i++) {
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
        }
        assertEquals(0, GameCanvas.mapId);
        assertEquals(800, GameCanvas.money);
        tick(60);
        assertEquals(800, GameCanvas.money);
        assertFalse(GameCanvas.gameOver);
        assertNotSame(hero, Actor.player);
        assertEquals(0, Actor.player.state);
        assertEquals(Actor.player.stats[4], Actor.player.stats[2]);
    }

    @Test
    public void missileEffectTakesHoldAndExpiresUnlessResisted() {
        Actor hero = newHeroInField();
        Actor archer = ranged();
        Effect effect = null;
        for (int i = 0; i < 1500 && effect == null; i++) {
            hero.stats[2] = hero.stats[4];
            hero.x = (short) (archer.x - 60);
            hero.y = hero.groundY = archer.groundY;
            tick(1);
            for (int s = 0; hero.activeEffects != null && s < 9; s++) {
                effect = effect != null ? effect : hero.activeEffects[s];
            }
        }
        assertNotNull(effect);
        assertTrue(effect.slot == 2 || effect.slot == 8);
        // Resistance as high as the missiles' chance keeps new effects off while they still hit,
        // and the one held runs out (45 ticks at most for these missiles).
        hero.stats[32] = 100;
        hero.stats[36] = 100;
        int hits = 0;
        for (int i = 0; i < 1500 && (i < 50 || hits < 5); i++) {
            int hp = hero.stats[2] = hero.stats[4];
            hero.x = (short) (archer.x - 60);
            hero.y = hero.groundY = archer.groundY;
            tick(1);
            hits += hero.stats[2] < hp ? 1 : 0;
            if (i >= 50) {
                assertNull(hero.activeEffects[2]);
                assertNull(hero.activeEffects[8]);
            }
        }
        assertTrue(hits >= 5);
    }

    /** Gives the actor a stun (effect slot 2) that lasts the given ticks. */
    private static void stun(Actor a, int ticks) {
        if (a.activeEffects == null) {
            a.activeEffects = new Effect[9];
        }
        (a.activeEffects[2] = new Effect(2)).attach(a, true, ticks, ticks);
    }

    /** For n ticks the enemy, with the hero beside it, neither moves nor lands a hit. */
    private static void assertIdle(Actor hero, Actor enemy, int n) {
        int enemyX = enemy.x, enemyY = enemy.groundY;
        for (int i = 0; i < n; i++) {
            hero.stats[2] = hero.stats[4];
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
            assertEquals(hero.stats[4], hero.stats[2]);
        }
        assertEquals(enemyX, enemy.x);
        assertEquals(enemyY, enemy.groundY);
    }

    /** With the hero beside it, the enemy strikes him. */
    private static void assertStrikes(Actor hero, Actor enemy) {
        for (int i = 0; i < 400 && hero.stats[2] == hero.stats[4]; i++) {
            hero.x = (short) (enemy.x - 30);
            hero.y = hero.groundY = enemy.groundY;
            tick(1);
        }
        assertTrue(hero.stats[2] < hero.stats[4]);
    }

    /**
     * A stunned actor does not act until the stun runs out: the hero takes no keys, the
     * enemy neither moves nor strikes.
     */
    @Test
    public void stunnedActorsDoNotActUntilItRunsOut() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        ranged().setFlag(8, true);
        stun(hero, 30);
        int x = hero.x;
        canvas.keyPressed(Canvas.KEY_NUM4);
        tick(20);
        assertEquals(x, hero.x);
        tick(20);
        canvas.keyReleased(Canvas.KEY_NUM4);
        assertTrue(hero.x < x);

        stun(enemy, 200);
        assertIdle(hero, enemy, 150);
        assertStrikes(hero, enemy);
    }

    /** A shot faces as its shooter does, so the hero it hits turns toward the shooter. */
    @Test
    public void heroHitByAShotTurnsToItsShooter() {
        Actor hero = newHeroInField();
        Actor archer = ranged();
        melee().setFlag(8, true);
        boolean hit = false;
        for (int i = 0; i < 600 && !hit; i++) {
            int hp = hero.stats[2] = hero.stats[4];
            hero.direction = Actor.DIR_LEFT;
            hero.x = (short) (archer.x - 100);
            hero.y = hero.groundY = archer.groundY;
            tick(1);
            hit = hero.stats[2] < hp;
        }
        assertTrue(hit);
        assertEquals(Actor.DIR_RIGHT, hero.direction);
    }

    /**
     * The actors wait while the in-game menu, or a window it opened, is up,
     * and go on once it closes.
     */
    @Test
    public void actorsWaitBehindTheInGameMenu() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        ranged().setFlag(8, true);
        press(-6);
        press(Canvas.KEY_NUM5);
        assertNotNull(canvas.activeDialog());
        assertIdle(hero, enemy, 300);
        for (int i = 0; i < 5 && canvas.activeDialog() != null; i++) {
            press(-7);
        }
        assertNull(canvas.activeDialog());
        assertStrikes(hero, enemy);
    }

    /**
     * A killing blow on any tick of an attack, also the tick it ends or the enemy's AI picks its
     * next one, leads into the dying state 6, for an enemy and for the hero.
     */
    @Test
    public void killingBlowOnAnyAttackTickLeadsToDying() {
        Actor hero = newHeroInField();
        for (int k = 0; k < 28; k++) {
            Actor.changeMap(false, false, (short) 0, (short) 1, -1, -1, 0);
            tick(3);
            hero = Actor.player;
            hero.stats[2] = hero.stats[4];
            Actor enemy = melee();
            Actor victim = k < 14 ? enemy : hero;
            for (int i = 0; victim == enemy && i < 400 && !(enemy.state == 2 && enemy.stateTicks == 0); i++) {
                hero.x = (short) (enemy.x - 30);
                hero.y = hero.groundY = enemy.groundY;
                tick(1);
            }
            if (victim == hero) {
                enemy.setFlag(8, true);
                canvas.keyPressed(Canvas.KEY_NUM5);
            }
            tick(k % 14);
            victim.stats[2] = 1;
            victim.target = victim == hero ? enemy : hero;
            victim.hit = true;
            for (int i = 0; i < 30 && victim.state != 6; i++) {
                tick(1);
            }
            canvas.keyReleased(Canvas.KEY_NUM5);
            assertEquals("tick " + k, 6, victim.state);
            hero.stats[2] = hero.stats[4];
        }
    }

    /**
     * One melee hit of the hero (attack 80 at ratio 100, no element), with defence, first strike,
     * half damage and element set one at a time. The roll takes up to an eighth off.
     */
    @Test
    public void damageRules() {
        Actor hero = newHeroInField();
        Actor enemy = melee();
        standBeside(hero, enemy);
        int[][] cases = {
            // defence, first strike %, half %, fire, fire resist, min, max
            {0, 0, 0, 0, 0, 70, 80},
            {500, 0, 0, 0, 0, 35, 40},
            {0, 100, 0, 0, 0, 93, 106},
            {0, 0, 100, 0, 0, 35, 40},
            {0, 0, 0, 40, 50, 88, 100},
            {0, 0, 0, 40, 100, 70, 80},
        };
        for (int k = 0; k < cases.length; k++) {
            int[] c = cases[k];
            hero.stats[0] = 100;
            hero.stats[23] = 80;
            hero.stats[19] = (short) c[1];
            hero.stats[28] = (short) c[3];
            hero.stats[29] = 0;
            enemy.stats[1] = 100;
            enemy.stats[2] = 1000;
            enemy.stats[25] = (short) c[0];
            enemy.stats[20] = (short) c[2];
            enemy.stats[26] = (short) c[4];
            enemy.stats[27] = 0;
            tick(20);
            int dealt = strike(hero, enemy);
            assertTrue("case " + k + ": " + dealt, dealt >= c[5] && dealt <= c[6]);
        }
    }

    /** Thresholds: 120 for level 2, then each level adds level * 60 + 60; one level per tick. */
    @Test
    public void levelThresholds() {
        Actor hero = newHeroInField();
        assertEquals(1, hero.stats[18]);
        assertEquals(120, GameCanvas.nextLevelExp);
        GameCanvas.experience = 119;
        tick(1);
        assertEquals(1, hero.stats[18]);
        GameCanvas.experience = 120;
        tick(1);
        assertEquals(2, hero.stats[18]);
        assertEquals(300, GameCanvas.nextLevelExp);
        GameCanvas.experience = 5000;
        tick(1);
        assertEquals(3, hero.stats[18]);
        assertEquals(540, GameCanvas.nextLevelExp);
        tick(1);
        assertEquals(4, hero.stats[18]);
        assertEquals(540, GameCanvas.prevLevelExp);
        assertEquals(840, GameCanvas.nextLevelExp);
    }
}
