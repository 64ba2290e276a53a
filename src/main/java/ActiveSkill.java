public final class ActiveSkill {

    public boolean active;
    public byte cooldown;
    public short target;
    // 对应ItemInfo的编号
    public short index;
    public ItemInfo template;
    public byte level = 1;

    /**
     * k must be a valid c.itemInfos index.
     */
    public ActiveSkill(int k) {
        this.index = (short) k;
        // 根据ItemInfo的编号设定对应的ItemInfo
        this.template = c.itemInfos[k];
        this.target = -1;
    }
}
