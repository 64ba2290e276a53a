import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/**
 * The elder's quest (through ops 53-60) and the sage's quest book (ops 77-81), played
 * by walking up to the NPC and answering its windows with the keys.
 */
public class QuestTest extends GameTest {

    private static boolean loopEnded;

    /** Scripts do not run while the canvas is paused, so the canvas's own loop is ended instead. */
    @Before
    public void runScripts() throws Exception {
        if (!loopEnded) {
            loopEnded = true;
            GameCanvas.running = false;
            Thread.sleep(300);
            GameCanvas.running = true;
            XConnection.mainDisplay = canvas;
        }
        GameCanvas.paused = false;
    }

    /** A new game in the town, reloaded past its opening scene. */
    private static void town() {
        closeWindows();
        GameCanvas.startNewGame();
        tick(1);
        GameCanvas.scriptVars[1] = 1;
        Actor.changeMap(false, false, (short) 0, (short) 0, -1, -1, 0);
        tick(2);
        closeWindows();
    }

    private static void closeWindows() {
        while (canvas.activeDialog() != null) {
            GameCanvas.removeWindow(canvas.activeDialog());
        }
    }

    /** Goes to a map and lets its controller run, confirming its windows. */
    private static void visit(int map) {
        Actor.changeMap(false, false, (short) 0, (short) map, -1, -1, 0);
        for (int i = 0; i < 6; i++) {
            tick(1);
            if (canvas.activeDialog() != null) {
                press(Canvas.KEY_NUM5);
            }
        }
    }

    /**
     * Walks into the town NPC in slot, confirms its text windows with FIRE and picks the given
     * options in its lists, then walks away. Returns each window's title and first row.
     */
    private static List<String> talk(int slot, String... picks) {
        Actor p = Actor.player, npc = GameCanvas.activeSprites[slot];
        p.x = npc.x;
        p.y = p.groundY = (short) (npc.groundY + 10);
        List<String> seen = new ArrayList<String>();
        int k = 0;
        for (int i = 0; i < 40 && (i < 3 || npc.scriptRunning || canvas.activeDialog() != null); i++) {
            tick(1);
            Window w = canvas.activeDialog();
            if (w != null && w.options != null) {
                seen.add(w.title + ":" + Arrays.asList(w.options));
                choose(picks[k++]);
            } else if (w != null) {
                seen.add(w.title + ":" + w.lines[0]);
                press(Canvas.KEY_NUM5);
            }
        }
        p.x = 120;
        p.y = p.groundY = 220;
        tick(2);
        return seen;
    }

    /** Moves to an option of the top list with the down key and picks it with FIRE. */
    private static void choose(String option) {
        Window w = canvas.activeDialog();
        int target = Arrays.asList(w.options).indexOf(option);
        assertTrue(option, target >= 0);
        while (w.selected != target) {
            press(Canvas.KEY_NUM8);
        }
        press(Canvas.KEY_NUM5);
    }

    @Test
    public void questGiverOffersAndPaysOnHandIn() {
        town();
        Quest q = GameCanvas.scriptQuests[0];
        List<String> seen = talk(1, "任务", "接受任务");
        assertTrue(seen.toString(), seen.contains("null:[接受任务, 不接受任务]"));
        assertTrue(seen.toString(), seen.toString().contains("除妖:村外野地妖物作乱"));   // task dialog
        assertTrue(q.started && q.accepted && !q.flagged);
        // The field's controller marks the quest done once both enemies are dead.
        visit(1);
        GameCanvas.activeSprites[1].kill();
        GameCanvas.activeSprites[2].kill();
        tick(30);
        assertTrue(q.flagged);
        // and gives 妖丹 (op 46), which the elder takes back at the hand-in (op 47).
        assertEquals(1, count(9));
        visit(0);
        int money = GameCanvas.money, exp = GameCanvas.experience, gems = count(5);
        seen = talk(1, "任务");
        assertTrue(seen.toString(), seen.contains("除妖:任务完成"));
        assertTrue(q.completed);
        assertEquals(0, count(9));
        assertEquals(money + 200, GameCanvas.money);
        assertEquals(exp + 100, GameCanvas.experience);
        assertEquals(gems + 1, count(5));
    }

    @Test
    public void questBookStagesAndMarks() {
        town();
        QuestBook book = GameCanvas.questBook;
        assertEquals(1, GameCanvas.questMarks.getQuestMark(32));        // mark 64: on offer
        assertTrue(talk(2).contains("任务领取:游历"));
        assertEquals(1, book.getQuestState(1));
        assertEquals(2, GameCanvas.questMarks.getQuestMark(32));        // mark 65: taken
        // Not done yet: the list of the sage's quests, showing it in progress.
        assertTrue(talk(2, "游历").contains("任务进行中:游历"));
        visit(1);
        visit(0);
        assertTrue(talk(2).contains("阶段完成:游历"));
        assertEquals(1, book.getQuestStage(1));
        visit(47);
        visit(0);
        int money = GameCanvas.money, exp = GameCanvas.experience;
        assertTrue(talk(2).contains("任务完成:游历"));
        assertEquals(2, book.getQuestState(1));
        assertEquals(money + 100, GameCanvas.money);
        assertEquals(exp + 80, GameCanvas.experience);
        assertEquals(0, GameCanvas.questMarks.getQuestMark(32));        // no mark
        // Handed in: the sage neither lists nor pays it again.
        assertTrue(talk(2).contains("老道:少侠果然了得。"));
        assertEquals(money + 100, GameCanvas.money);
    }

    @Test
    public void questIsNotHandedInBeforeItsObjectiveNorTwice() {
        town();
        Quest q = GameCanvas.scriptQuests[0];
        // Declining leaves the quest open: it is offered again.
        talk(1, "任务", "不接受任务");
        assertFalse(q.accepted);
        talk(1, "任务", "接受任务");
        assertTrue(q.accepted);
        int money = GameCanvas.money;
        // Before the objective: the reminder, no reward.
        assertTrue(talk(1, "任务").contains("村长:野外的妖怪还没除掉吗？"));
        assertFalse(q.completed);
        assertEquals(money, GameCanvas.money);
        q.flagged = true;
        talk(1, "任务");
        assertTrue(q.completed);
        assertEquals(money + 200, GameCanvas.money);
        // A second visit, or a second completion, pays nothing.
        assertTrue(talk(1, "任务").contains("村长:多亏少侠，村子太平了。"));
        GameCanvas.completeQuest(q);
        assertEquals(money + 200, GameCanvas.money);
    }

    @Test
    public void menuListsTheTakenQuests() {
        town();
        talk(1, "任务", "接受任务");
        talk(2);
        press(-6);                                   // left soft key: the in-game menu
        choose("任务");
        assertEquals(Arrays.asList("游历", "除妖", "离开"), Arrays.asList(canvas.activeDialog().options));
        press(Canvas.KEY_NUM5);
        assertEquals("任务进行中", canvas.activeDialog().title);
        press(Canvas.KEY_NUM5);
        assertNull(canvas.activeDialog());
    }
}
