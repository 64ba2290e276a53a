import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Skills: casting with keys 1/3/7/9, quick slots, the skill tree and enhance through
 * the in-game menu, the tree's conditions and the rules of a cast.
 */
public class SkillTest extends GameTest {

    private static final int MENU = -6, BACK = -7;

    /** Moves the selection of the top list down to index and confirms it. */
    private static void choose(int index) {
        for (int i = 0; i < index; i++) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    /** Presses a skill key; a cast holds the actors for two ticks (skillPause), then starts. */
    private static void cast(int keyCode) {
        press(keyCode);
        tick(3);
    }

    /** Opens the in-game menu's skills entry. */
    private static void openSkills() {
        press(MENU);
        choose(1);
    }

    private static int bagIndex(int itemId) {
        int i = 0;
        while (c.inventory.items[i].itemId != itemId) {
            i++;
        }
        return i;
    }

    private static Unit skill(int type) {
        return GameCanvas.playerSkills.getUnitAt(type);
    }

    private static int countOf(int type) {
        int n = 0;
        for (int i = 0; i < GameCanvas.activeSprites.length; i++) {
            Actor a = GameCanvas.activeSprites[i];
            n += a != null && a.type == type && a.animation != null && !a.hasFlag(64) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void learnTheFirstNodeAndEnhanceThroughTheMenu() throws Exception {
        Actor hero = newHeroInField();
        assertSame(GameCanvas.playerSkills, hero.skills);
        assertEquals(1, GameCanvas.skillPoints);
        openSkills();
        choose(0);                              // 技能系
        choose(0);                              // 剑气, the first node
        assertEquals(1, GameCanvas.skillTree[0].level);
        assertTrue(SkillState.unlockedFlags[0]);
        assertEquals(1, skill(0).count);
        assertEquals(0, GameCanvas.skillPoints);
        press(Canvas.KEY_NUM5);                 // again: no points left
        assertEquals(1, GameCanvas.skillTree[0].level);
        assertEquals("技能点不足", tip());
        press(BACK);
        GameCanvas.skillPoints = 6;
        for (int i = 0; i < 6; i++) {
            choose(i == 0 ? 4 : 0);             // 剑气 (the list keeps its selection)
            choose(0);                          // 强化
        }
        assertEquals(6, skill(0).count);
        assertEquals(1, GameCanvas.skillPoints);
        assertEquals("剑气已强化到最高", tip());
        choose(1);                              // 爆裂, not learned: nothing to enhance
        choose(0);
        assertEquals(0, skill(1).count);
        assertEquals("爆裂尚未习得", tip());
        press(BACK);
        assertNull(canvas.activeDialog());
    }

    @Test
    public void keyOneCastsTheWaveThatHitsAnEnemy() throws Exception {
        Actor hero = newHeroInField();
        GameCanvas.skillTree[0].tryLevelUp();
        tick(skill(0).cooldown + 1);
        Actor enemy = GameCanvas.activeSprites[1];
        enemy.x = hero.x;
        enemy.y = enemy.groundY = hero.y - 50;
        hero.direction = Actor.DIR_UP;
        int mp = hero.stats[3];
        int enemyHp = enemy.stats[2];
        int waves = countOf(70);
        cast(Canvas.KEY_NUM1);
        assertEquals(mp - skill(0).getScaledValue(), hero.stats[3]);
        assertTrue(skill(0).cooldownElapsed < skill(0).cooldown);
        assertEquals(waves + 1, countOf(70));
        tick(10);
        assertTrue(enemy.stats[2] < enemyHp);
    }

    @Test
    public void castRulesUnlockMpCooldownAndLevel() throws Exception {
        Actor hero = newHeroInField();
        int mp = hero.stats[3];
        cast(Canvas.KEY_NUM1);                  // row 0 not unlocked: nothing happens
        assertEquals(mp, hero.stats[3]);
        assertEquals(0, countOf(70));
        GameCanvas.skillTree[0].tryLevelUp();
        tick(skill(0).cooldown + 1);
        hero.stats[3] = (short) (skill(0).getScaledValue() - 1);
        cast(Canvas.KEY_NUM1);
        assertTrue(shown("法力不足"));
        assertEquals(0, countOf(70));
        hero.stats[3] = hero.stats[5];
        cast(Canvas.KEY_NUM1);
        assertEquals(1, countOf(70));
        for (int i = 0; i < 20 && hero.state != 0; i++) {
            tick(1);
        }
        cast(Canvas.KEY_NUM1);                  // back from the cast, still cooling down
        assertTrue(shown("魔法未冷却"));
        assertEquals(hero.stats[5] - skill(0).getScaledValue(), hero.stats[3]);
        SkillState.unlockedFlags[3] = true;     // 地裂 needs level 6
        skill(3).cooldownElapsed = skill(3).cooldown;
        cast(Canvas.KEY_NUM9);
        assertTrue(shown("释放等级不足"));
        assertEquals(hero.stats[5] - skill(0).getScaledValue(), hero.stats[3]);
    }

    @Test
    public void quickSlotsCastABuffAndUseAPotion() throws Exception {
        Actor hero = newHeroInField();
        GameCanvas.skillTree[10].tryLevelUp();  // two 防御系 points open 宁静圣光 (node 16)
        GameCanvas.skillTree[10].tryLevelUp();
        assertEquals(2, GameCanvas.skillTree[16].tryLevelUp());
        openSkills();
        choose(8);                              // 宁静圣光
        choose(1);                              // 快捷栏1
        press(BACK);
        assertSame(skill(4), GameCanvas.quickSlots[0]);
        skill(4).cooldownElapsed = skill(4).cooldown;
        hero.stats[18] = 3;                     // the level 宁静圣光 needs
        int resist = hero.stats[26];
        cast(Canvas.KEY_STAR);
        assertEquals(resist + skill(4).getAmount(), hero.stats[26]);
        assertTrue(shown("开启宁静圣光"));
        GameCanvas.invincible = true;           // the field's enemies must not end the wait
        tick(460);
        GameCanvas.invincible = false;
        assertEquals(resist, hero.stats[26]);
        assertTrue(shown("关闭宁静圣光"));
        stopAllButDoors();                      // no enemy hit moves the hero now
        tick(20);

        press(MENU);                            // 物品: 金创药 (ten in the start bag) into 快捷栏2
        choose(0);
        choose(bagIndex(2));
        choose(2);
        press(BACK);
        assertEquals(new Integer(2), GameCanvas.quickSlots[1]);
        int potions = count(2);
        hero.stats[2] = hero.stats[4];
        press(Canvas.KEY_NUM0);
        assertEquals("生命值已满", tip());
        assertEquals(potions, count(2));
        hero.stats[2] = 10;
        press(Canvas.KEY_NUM0);
        assertTrue(hero.stats[2] > 10);
        assertEquals(potions - 1, count(2));
    }

    @Test
    public void treeConditionsOfEachTypeAndMaxed() {
        newHeroInField();
        SkillState[] tree = GameCanvas.skillTree;
        // type 1: a child needs its parent's level
        tree[1].updateAvailability();
        assertEquals(0, tree[1].tryLevelUp());
        // type 0: none; three levels, then maxed
        tree[0].updateAvailability();
        for (int i = 0; i < 3; i++) {
            assertEquals(2, tree[0].tryLevelUp());
        }
        assertEquals(1, tree[0].tryLevelUp());
        assertEquals(3, tree[0].level);
        assertEquals(2, tree[1].tryLevelUp());
        // type 2: the player's level (爆裂 needs 2)
        tree[3].updateAvailability();
        assertEquals(0, tree[3].tryLevelUp());
        Actor.player.stats[18] = 2;
        tree[3].updateAvailability();
        assertEquals(2, tree[3].tryLevelUp());
        // type 3: points in a section (宁静圣光 needs two in 防御系)
        tree[16].updateAvailability();
        assertEquals(0, tree[16].tryLevelUp());
        tree[10].updateAvailability();
        tree[10].tryLevelUp();
        assertEquals(0, tree[16].tryLevelUp());
        tree[10].tryLevelUp();
        assertEquals(2, tree[16].tryLevelUp());
    }
}
