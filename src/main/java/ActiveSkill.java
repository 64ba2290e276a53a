public final class ActiveSkill {

    public boolean equipped;
    public byte cooldown;
    public short gemId;
    // 对应ItemInfo的编号
    public short itemId;
    public ItemInfo template;
    public byte level = 1;

    /**
     * itemId must be a valid c.itemInfos index.
     */
    public ActiveSkill(int itemId) {
        this.itemId = (short) itemId;
        // 根据ItemInfo的编号设定对应的ItemInfo
        this.template = c.itemInfos[itemId];
        this.gemId = -1;
    }
}
