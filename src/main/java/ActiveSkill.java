public final class ActiveSkill {

    public boolean active;
    public byte cooldown;
    public short target;
    // 对应ItemInfo的编号
    public short index;
    public ItemInfo template;
    public byte level = 1;

    /**
     * itemId must be a valid c.itemInfos index.
     */
    public ActiveSkill(int itemId) {
        this.index = (short) itemId;
        // 根据ItemInfo的编号设定对应的ItemInfo
        this.template = c.itemInfos[itemId];
        this.target = -1;
    }
}
