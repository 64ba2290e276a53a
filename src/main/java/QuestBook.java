/**
 * The quest book held by GameCanvas.questBook (opcodes 77-81): ItemTemplate quests indexed by
 * their id (id), each offered by the NPC type in its npcType, with a state and a stage.
 */
public final class QuestBook {

    public ItemTemplate[] quests;
    // Per quest id: 0 available, 1 taken, 2 handed in, 3 removed. Saved by the canvas.
    public byte[] states;
    // Per quest id: the current stage; the quest is finished once it reaches goals.length.
    public short[] stages;

    public QuestBook(ItemTemplate[] quests) {
        this.quests = quests;
        states = new byte[quests.length];
        stages = new short[quests.length];
    }

    /**
     * The quests offered by this NPC type that are available or taken; for -1 every taken quest.
     */
    public final ItemTemplate[] getQuests(int npcType) {
        ObjectList list = new ObjectList();
        for (int i = 0; i < quests.length; i++) {
            if (npcType < 0 ? states[i] == 1 : quests[i].npcType == npcType && states[i] < 2) {
                list.add(quests[i]);
            }
        }
        ItemTemplate[] result = new ItemTemplate[list.size];
        list.copyTo(result);
        return result;
    }

    public final int getQuestState(int id) {
        return states[id];
    }

    public final ItemTemplate getQuest(int id) {
        return id >= 0 && id < quests.length ? quests[id] : null;
    }

    public final void removeQuest(byte id) {
        states[id] = 3;
    }

    public final boolean isQuestActive(int id) {
        return states[id] == 1;
    }

    public final boolean isQuestFinished(int id) {
        return quests[id].goals == null || stages[id] >= quests[id].goals.length;
    }

    public final int getQuestStage(int id) {
        return stages[id];
    }

    public final void setQuestStage(short id, short stage) {
        stages[id] = stage;
    }

    /**
     * The quest mark over an NPC of this type: 2 when one of its quests is taken, 1 when one is
     * on offer, else 0.
     */
    public final int getQuestMark(int npcType) {
        int mark = 0;
        for (int i = 0; i < quests.length; i++) {
            if (quests[i].npcType == npcType && states[i] < 2) {
                mark = Math.max(mark, states[i] + 1);
            }
        }
        return mark;
    }
}
