/**
 * One task of the script quest table GameCanvas.scriptQuests (opcodes 53-59): its state flags and what
 * the task dialog shows.
 */
public final class Quest {

    // started = offered, accepted = taken, flagged = objective met, completed = handed in.
    public boolean started, accepted, completed, flagged;
    public String name;
    public String text;
    public int rewardExp;
    public int rewardMoney;
    // Item id into c.itemInfos, or -1 for none.
    public short rewardItem = -1;
    public byte rewardCount;
}
