#!/usr/bin/env python3
"""Writes the game's run-time data into src/main/resources/ (see tools/DATA.md).

Standard library only. Every file is big-endian DataOutputStream data in the layouts the
loaders read: /itsbin (c.loadItemInfos), /a<type> (SpriteAnimation.load), /m<map> (actor
records as Actor.load), /str, /drop, /qst, /skl, /tree, plus PNGs and one MIDI tune.
Run from anywhere:  python3 tools/mkdata.py   (it checks every file it wrote).
"""
import os
import struct
import zlib

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


class Out:
    """A DataOutputStream."""

    def __init__(self):
        self.b = bytearray()

    def s8(self, v): self.b += struct.pack('>b', v); return self
    def u8(self, v): self.b += struct.pack('>B', v); return self
    def s16(self, v): self.b += struct.pack('>h', v); return self
    def u16(self, v): self.b += struct.pack('>H', v); return self
    def s32(self, v): self.b += struct.pack('>i', v); return self
    def boolean(self, v): return self.u8(1 if v else 0)

    def utf(self, s):
        # Java's modified UTF-8 equals UTF-8 for these strings (no NUL, no supplementary chars).
        data = s.encode('utf-8')
        self.u16(len(data))
        self.b += data
        return self


def write(name, data):
    with open(os.path.join(ROOT, name), 'wb') as f:
        f.write(bytes(data))


# ---------------------------------------------------------------------------------------------
# Strings (/str): u16 n, n x UTF. S("text") returns the id, adding it once.
# ---------------------------------------------------------------------------------------------
STRINGS = []


def S(text):
    if text not in STRINGS:
        STRINGS.append(text)
    return STRINGS.index(text)


# ---------------------------------------------------------------------------------------------
# Items (/itsbin): u8 0, u16 count, records.
# type: 0 weapon 1 armour 2 boots 3 gem 4 upgrade stone 5 other 6 quest item 7 medicine
# Bonus slots as c.sumStats -> applyLevel read them: hp = max HP, mp = max MP, atk = attack,
# df = defence, first = first-strike %, half = half-damage %.
# Icons are the action of the type-6 drop actor; icon 9 is gold, so no item uses it.
# ---------------------------------------------------------------------------------------------
ICON = {0: 0, 1: 1, 2: 2, 3: 5, 4: 6, 5: 8, 6: 7, 7: 3, 8: 8}


def item(name, desc, typ, price, sellable=True, hp=0, mp=0, atk=0, df=0, first=0, half=0,
         icon=None, quality=0):
    return dict(name=name, desc=desc, typ=typ, price=price, sellable=sellable, hp=hp, mp=mp,
                atk=atk, df=df, first=first, half=half, quality=quality,
                icon=ICON[typ] if icon is None else icon)


ITEMS = {
    0: item('木剑', '练习用的木剑', 0, 30, atk=4),
    1: item('皮甲', '结实的皮甲', 1, 150, df=8),
    2: item('金创药', '恢复100点生命', 7, 20, hp=100),               # id 2: flat heal
    3: item('回气丹', '恢复30%法力', 7, 30, mp=30, icon=4),          # MP: hpBonus 0
    4: item('大还丹', '恢复50%生命', 7, 80, hp=50),
    5: item('红玉', '宝石，镶嵌后攻击+5 生命+20', 3, 100, atk=5, hp=20),
    6: item('蓝玉', '宝石，镶嵌后防御+3 法力+20', 3, 100, df=3, mp=20),
    7: item('强化石', '用于强化装备', 4, 50),
    8: item('草鞋', '轻便的草鞋', 2, 20, df=2, first=3),
    9: item('妖丹', '妖物的内丹，任务物品', 6, 0, sellable=False),
    10: item('传家玉佩', '祖传之物，不可出售', 5, 500, sellable=False),
    20: item('布衣', '普通的布衣', 1, 20, df=3),
}
WEAPONS = ['青铜剑', '铁剑', '钢剑', '寒铁剑', '青锋剑', '赤霄剑',
           '龙泉剑', '湛卢剑', '纯钧剑', '干将剑', '莫邪剑', '轩辕剑']
for k, wname in enumerate(WEAPONS):       # ids 46..57 change the hero's sprite (c.updateAvatar)
    ITEMS[46 + k] = item(wname, '利剑，攻击+%d' % (8 + 6 * k), 0, 120 + 80 * k,
                         atk=8 + 6 * k, quality=k // 3)
ITEM_COUNT = 58
SHOP_BUY = [2, 3, 4, 48, 1, 7]            # potions, a weapon that changes the sprite, armour, stone


def make_itsbin():
    o = Out().u8(0).u16(ITEM_COUNT)
    for i in range(ITEM_COUNT):
        it = ITEMS.get(i) or item('杂物', '没什么用的东西', 5, 1)
        o.utf(it['name']).utf(it['desc']).s16(it['icon']).s8(it['typ'])
        o.s8(it['quality']).s8(0).s32(it['price']).s8(0 if it['sellable'] else 1)
        for v in (it['hp'], it['mp'], it['atk'], it['df'], it['first'], it['half']):
            o.s16(v)
        o.s8(0).s16(0).s16(0)              # levelRequirement (stats[21]), extraA, extraB
    return o.b


# ---------------------------------------------------------------------------------------------
# Animations (/a<type>). Only coloured rectangle pieces, no image modules.
# Widths: modules 0, boxes 1 (s16), pieces 1 (s16), step frame 0 (s8), params 0 (s8).
# A frame is (attack box or None, body box or None, [rect, ...]); rect = (x, y, w, h, rgb).
# An action is ([(frame, ticks), ...], (velX, velY) or None). Motion params, when given, set
# velX, velY, accelX and accelY (mask 0xF) as Actor.applyFrame reads them.
# ---------------------------------------------------------------------------------------------
def anim(flags, frames, actions, sheets=()):
    nrect = sum(len(f[2]) for f in frames)
    o = Out().s32(flags)
    o.u8(0).u16(0)                      # module width, module count
    o.u8(1).u16(len(frames))            # box width, frame count
    o.u8(1).u8(0)                       # piece width, step frame width
    o.u16(len(actions))
    o.u8(0).u8(len(sheets))             # param width, sheet count
    o.u16(nrect).u16(0).u16(0).u16(0)   # rects, round rects, lines, arcs
    for s in sheets:
        o.u16(s)
    r = 0
    for atk, body, rects in frames:
        o.s8((0x10 if atk else 0) | (1 if body else 0))
        for box in (atk, body):
            if box:
                for v in box:
                    o.s16(v)
        o.u16(len(rects))
        for x, y, w, h, rgb in rects:
            config = (rgb << 4) | 1         # bit 0 = filled, colour = config >> 4
            o.u8(0).u16(0xFFFF).s16(r).s16(x)
            o.s16(y).s16(w).s16(h).s16(config >> 16).s16(struct.unpack('>h', struct.pack('>H', config & 0xFFFF))[0])
            r += 1
    for steps, motion in actions:
        o.s16(len(steps))
        for fr, ticks in steps:
            o.s8(fr).s8(ticks)
        if motion is None:
            o.s8(0)
        else:
            o.s8(-15)                   # 0xF1: mask 0xF, values follow
            o.s8(motion[0]).s8(motion[1]).s8(0).s8(0)
    return o.b


def body_rects(c, dy=0, lying=False):
    """A figure standing on its ground point (0, 0), 20 wide and 36 high."""
    if lying:
        return [(-18, -10, 36, 10, c)]
    return [(-8, -36 + dy, 16, 12, 0xF0C8A0), (-10, -24 + dy, 20, 24, c)]


HERO_BODY = (-10, -36, 10, 0)


def combatant(colour, walk_speed, side_only, atk_reach, strike_ticks=2):
    """Frames and the 36 actions of a fighter (the player table; enemies use 0..20)."""
    side = (0, -36, atk_reach, 4)
    up = (-16, -36 - atk_reach, 16, -20)
    down = (-16, -16, 16, atk_reach)
    frames = [
        (None, HERO_BODY, body_rects(colour)),                                   # 0 stand
        (None, HERO_BODY, body_rects(colour, -2)),                               # 1 step
        (None, HERO_BODY, body_rects(colour) + [(-14, -20, 6, 6, 0xFFFFFF)]),    # 2 wind-up
        (side, HERO_BODY, body_rects(colour) + [(8, -22, atk_reach - 8, 4, 0xFFFFFF)]),   # 3
        (up, HERO_BODY, body_rects(colour) + [(-2, -36 - atk_reach, 4, atk_reach, 0xFFFFFF)]),
        (down, HERO_BODY, body_rects(colour) + [(-2, 0, 4, atk_reach, 0xFFFFFF)]),
        (None, HERO_BODY, body_rects(0xFF4040)),                                 # 6 hurt
        (None, None, body_rects(colour, lying=True)),                            # 7 down
        (None, HERO_BODY, body_rects(colour) + [(-16, -44, 32, 4, 0x80C0FF)]),   # 8 cast
    ]
    strike = [3, 3, 3] if side_only else [4, 5, 3]    # up, down, side
    still = (0, 0)
    walk = [(0, -walk_speed), (0, walk_speed), (walk_speed, 0)]
    acts = []
    for d in range(3):                                      # 0-2 idle
        acts.append(([(0, 4)], still))
    for d in range(3):                                      # 3-5 walk
        acts.append(([(0, 3), (1, 3)], walk[2] if side_only else walk[d]))
    for combo in range(4):                                  # 6-17 attacks / combos
        for d in range(3):
            acts.append(([(2, strike_ticks), (strike[d], strike_ticks), (strike[d], strike_ticks),
                          (2, strike_ticks)], still))
    for d in range(3):                                      # 18-20 hurt
        acts.append(([(6, 3), (0, 3)], still))
    for d in range(3):                                      # 21-23 dying / dead
        acts.append(([(6, 3), (7, 20)], still))
    for k in range(4):                                      # 24-35 skills
        for d in range(3):
            acts.append(([(8, 3), (8, 3), (8, 3)], still))
    return frames, acts


def enemy_actions(colour, walk_speed, atk_reach, strike_ticks, ranged):
    """Enemy order (archerActions / bossAltActions): idle 0-2, walk 3-5, attack 6-8,
    hurt 9-11, dying 12-14, skill 15-17, dead 18-20. All drawn as side views: non-player
    actors play the action base, mirrored when facing left (Actor.resetAction)."""
    frames, _ = combatant(colour, walk_speed, True, atk_reach)
    if ranged:                  # the missile does the damage; no attack box on its own frames
        frames[3] = (None, HERO_BODY, frames[3][2])
    still = (0, 0)
    strike = [(2, strike_ticks), (3, strike_ticks), (3, strike_ticks), (2, strike_ticks)]
    a = []
    a += [([(0, 4)], still)] * 3                              # 0-2 idle
    a += [([(0, 3), (1, 3)], (walk_speed, 0))] * 3            # 3-5 walk
    a += [(strike, still)] * 3                                # 6-8 attack
    a += [([(6, 3), (0, 3)], still)] * 3                      # 9-11 hurt
    a += [([(6, 3), (7, 6)], still)] * 3                      # 12-14 dying
    a += [(strike, still)] * 3                                # 15-17 skill
    a += [([(7, 10)], still)] * 3                             # 18-20 dead
    return frames, a


def simple(colour, nactions=1, w=16, h=16, steps=2, ticks=3, atk=None, body=None, flags=0):
    """An effect or prop: n actions of `steps` frames (a growing square)."""
    frames = []
    for s in range(steps):
        d = s * 2
        frames.append((atk, body, [(-w // 2 - d, -h - d, w + 2 * d, h + d, colour)]))
    acts = [([(s, ticks) for s in range(steps)], None)] * nactions
    return anim(flags, frames, acts)


PLAYER_SHEETS = (0, 1)    # c.updateAvatar releases sheetIndices[1]; /i0.png and /i1.png are blank
DIGITS_IMAGE = 2          # /i2.png: the ten digits, read by type 129 through sheet slot = action
AVATAR_COLOURS = {7: 0x3060E0, 118: 0x30A0E0, 119: 0x3080C0, 120: 0x6060E0, 121: 0x2040A0,
                  122: 0x8040E0, 123: 0x40C0C0, 124: 0xA060C0, 125: 0x6080A0, 126: 0xC0A030,
                  127: 0x2080F0, 137: 0xE0E0E0}
DROP_COLOURS = [0xC0C0C0, 0x806040, 0xA08060, 0xFF3030, 0x3060FF, 0xFF60A0, 0x8080FF,
                0xC040C0, 0x909090, 0xFFD700]   # actions 0..8 item icons, 9 gold


def make_animations():
    a = {}
    for t, col in AVATAR_COLOURS.items():           # hero and the weapon avatars
        f, acts = combatant(col, 4, False, 44)
        a[t] = anim(0x8, f, acts, PLAYER_SHEETS)
    f, acts = enemy_actions(0x30A030, 2, 64, 3, False)
    a[48] = anim(0xC, f, acts)                      # plain melee enemy (default AI tables)
    f, acts = enemy_actions(0xA030A0, 2, 20, 5, True)
    a[98] = anim(0xC, f, acts)                      # fires type 103 on attack tick 12
    a[103] = simple(0xFF8000, 1, 10, 10, 2, 2, atk=(-10, -30, 10, 6), flags=0x4)
    # Boss 42 (grunt tables): idle, walk, attack, knockback 9-11, dying 12-14, the volley 15-17
    # (fired on tick 6), the launcher 18-20 (placed on tick 1), dead 21-23; drawn half again as big.
    f, acts = enemy_actions(0xC03020, 2, 64, 3, False)
    big = lambda b: b and tuple(v * 3 // 2 for v in b)
    f = [(big(atk), big(body), [big(r[:4]) + r[4:] for r in rects]) for atk, body, rects in f]
    cast = lambda n: ([(8, 4)] * n, (0, 0))
    a[BOSS] = anim(0xC, f, acts[:15] + [cast(4)] * 3 + [cast(6)] * 3 + acts[18:])
    # 96: action 0 the launcher (sprays pairs of shots on ticks 1-4), 1-3 the shots in flight
    shot = ((-8, -24, 8, -8), None, [(-6, -22, 12, 12, 0xFF4020)])
    a[96] = anim(0x4, [(None, None, [(-12, -4, 24, 4, 0xFF8040)]), shot],
                 [([(0, 6)], None)] + [([(1, 4)], None)] * 3)
    # Player skill actors (player side, format 0): boxes symmetric so mirroring changes nothing.
    a[70] = simple(0x80E0FF, 3, 24, 30, 2, 2, atk=(-20, -40, 20, 4))
    a[101] = simple(0xFFA040, 3, 30, 30, 4, 2, atk=(-24, -48, 24, 4))
    a[69] = simple(0x60A0FF, 1, 60, 20, 2, 3, atk=(-40, -50, 40, 10))
    a[50] = anim(0, [(None, None, [(-30, -6, 60, 6, 0x4080FF)]),
                     ((-16, -32, 16, 4), None, [(-10, -30, 20, 30, 0x80C0FF)]),
                     ((-16, -32, 16, 4), None, [(-14, -34, 28, 34, 0xC0E0FF)])],
                 [([(0, 3)], None), ([(1, 2), (2, 2), (1, 2)], None)])
    a[102] = anim(0, [((-60, -40, 60, 20), None, [(-60, -4, 120, 8, 0x806030)]),
                      ((-60, -40, 60, 20), None, [(-60, -8, 120, 16, 0xA07040)])],
                  [([(0, 4), (1, 4), (0, 4)], None), ([(1, 3), (0, 3)], None)])
    a[55] = simple(0xC08040, 1, 20, 24, 3, 2, atk=(-20, -30, 20, 5))
    a[95] = simple(0xE0C080, 1, 16, 30, 3, 2, atk=(-20, -34, 20, 5))
    a[15] = simple(0xB0A080, 2, 24, 8, 3, 2)
    # Combat feedback
    a[128] = simple(0xFFFF80, 8, 8, 8, 2, 2)                     # hit spark, action 7 used
    blank = (None, None, [])
    nums = [blank] * 8
    nums[4] = (None, None, [(-12, -10, 8, 8, 0xFF2020)])          # drawn before a big hit
    nums[7] = (None, None, [(-8, -6, 16, 6, 0xA0A0A0)])           # drawn for a 0 (miss)
    a[129] = anim(0, nums, [([(0, 2)], None)] * 3, (DIGITS_IMAGE,) * 3)
    a[132] = simple(0xFFE040, 1, 30, 40, 4, 3)                   # level-up
    a[6] = anim(0, [(None, None, [(-5, -10, 10, 10, c)]) for c in DROP_COLOURS],
                [([(i, 4)], None) for i in range(10)])
    # Map actors
    npc = lambda c: anim(0, [(None, None, body_rects(c))], [([(0, 6)], None)] * 3)
    a[30] = npc(0xC08030)                                        # elder (shop, quest flags)
    a[32] = npc(0x808080)                                        # sage (quest book)
    a[33] = anim(0, [(None, None, [(-6, -24, 12, 24, 0x40E0FF)]),
                     (None, None, [(-6, -26, 12, 24, 0x80F0FF)])],
                 [([(0, 8), (1, 8)], None)] * 3)                 # save crystal
    a[31] = simple(0x604020, 1, 24, 40, 1, 8)                    # door (hidden on the maps)
    a[0] = anim(0, [blank], [([(0, 8)], None)])                  # script controller
    a[1] = anim(0, [blank], [([(0, 8)], None)])                  # op 59's temporary actor
    a[23] = simple(0xFFFFFF, 2, 8, 10, 2, 6)                     # emote (op 74)
    a[19] = simple(0xFFFFFF, 3, 10, 10, 1, 8)                    # talk prompt
    # HUD actors the canvas may use: combo number/label (needs actions 1 and 6), speaker.
    a[130] = simple(0xFFFF00, 7, 12, 12, 2, 2)
    a[131] = npc(0xC08030)
    return a


# ---------------------------------------------------------------------------------------------
# Maps (/m<id>): header, tiles, collision, actor records (Actor.load), scripts.
# Scripts are lists of rows; ('L', name) in a row is a jump target, written as row - 1 because
# jumps store "target - 1" (stepScript adds 1). A ('label', name) entry marks the next row.
# ---------------------------------------------------------------------------------------------
TILE, COLS, ROWS = 16, 30, 20
BOUNDS = (16, 464, 48, 304)                 # left, right, top, bottom (hero x 26..454)
PLAYER, ELDER, SAGE, CRYSTAL, DOOR, CONTROLLER, MELEE, ARCHER = 7, 30, 32, 33, 31, 0, 48, 98
BOSS, BOSS_FLAG = 42, 0x100                 # flag 0x100: six times the HP, the HUD's boss bar
HIDDEN = 0x10


def actor(type_, x, y, box=(0, 0, 0, 0), flags=0, extra=()):
    o = Out().s16(0).u8(type_).u8(0).s32(flags).s8(10).s8(2 * len(extra)).s16(x).s16(y)
    for v in box:
        o.s16(v)
    for v in extra:
        o.s16(v)
    return o.b


def assemble(rows):
    labels, out = {}, []
    for r in rows:
        if r[0] == 'label':
            labels[r[1]] = len(out)
        else:
            out.append(r)
    res = []
    for r in out:
        res.append([labels[v[1]] - 1 if isinstance(v, tuple) else v for v in r])
    return res


def L(name):
    return ('L', name)


def door(stage, map_id, x, y, facing, confirm=0, transition=0):
    return [[38, 0, transition, stage, map_id, x, y, facing, confirm], [8], [-1]]


def make_map(tiles_fn, actors, scripts, music=0):
    o = Out().s16(COLS * TILE).s16(ROWS * TILE)
    for v in BOUNDS:
        o.s16(v)
    o.s16(0).s8(music).s8(1).u8(TILE).u16(COLS).u16(ROWS)
    grid = [[tiles_fn(c, r) for c in range(COLS)] for r in range(ROWS)]
    for row in grid:
        for t in row:
            o.u8(t)
    for row in grid:
        for t in row:
            o.s8(-1 if t in (1, 3) else 0)      # wall and water block
    o.u16(len(actors))
    for rec in actors:
        o.b += rec
    o.u16(len(scripts))
    for owner, rows in sorted(scripts.items()):
        rows = assemble(rows)
        o.s16(owner).u16(len(rows))
        for r in rows:
            o.u8(len(r))
            for v in r:
                o.s16(v)
    return o.b


def ground(path_row=None, pond=None):
    """Tile 0 grass, 1 wall (border), 2 path, 3 water; the top three rows are wall."""
    def f(c, r):
        if r < 3 or r == ROWS - 1 or c == 0 or c == COLS - 1:
            return 1
        if pond and pond[0] <= c <= pond[1] and pond[2] <= r <= pond[3]:
            return 3
        if path_row is not None and r in (path_row, path_row + 1):
            return 2
        return 0
    return f


SHOP = [12, 0, 0] + SHOP_BUY + [-1] * (40 - len(SHOP_BUY))
SELL = [12, 1, 0] + [-1] * 40
# scriptVars entries used by the scripts (op 59/60 own 91)
V_INTRO, V_MENU, V_READY, V_QUEST, V_SAVE = 1, 10, 11, 12, 13
V_DEAD, V_KILL1, V_KILL2, V_BOTH = 21, 22, 23, 24
V_BOOK, V_STAGE, V_FIELD, V_ARENA = 31, 32, 40, 41
QUEST_KILL, QUEST_BOOK = 0, 1          # /qst entries: 0 = GameCanvas.scriptQuests[0], 1 = book quest
DEMON_CORE = 9                         # 妖丹: given in the field, taken back at the hand-in
HOLD = [21, 0, 0]                      # an NPC holds the hero (slot 0) while its script runs,
END = [[22, 0], [8]]                   # and releases him on every way out


def quest_giver():
    """Opcode 59's 33 shorts for quest 0 (Actor.8:475-526)."""
    row = [59] + [-1] * 32
    elder = S('村长')
    offers = [S('最近村外野地里妖物作乱，伤了不少村民。'), S('少侠能否替老朽除去野外的妖怪？')]
    for i, text in enumerate(offers + [-1]):
        g = 1 + 4 * i
        row[g:g + 4] = [0, elder if text != -1 else -1, text, 0]
    row[13:16] = [0, elder, S('多谢少侠！除掉野外的妖怪后回来找我。')]
    row[16] = 0
    row[17:20] = [0, elder, S('唉，那老朽再想想办法吧。')]
    row[20] = 0
    row[21:25] = [0, elder, S('野外的妖怪还没除掉吗？'), 0]   # needs op 59's 6-short dialog rows
    row[25:29] = [0, -1, -1, 0]
    row[29], row[30], row[31], row[32] = QUEST_KILL, 0, -1, -1
    return row


def make_maps():
    elder, sage = S('村长'), S('老道')
    town_actors = [
        actor(PLAYER, 120, 220),
        actor(ELDER, 240, 120, (-24, -24, 24, 24)),
        actor(SAGE, 360, 120, (-24, -24, 24, 24)),
        actor(CRYSTAL, 120, 120, (-16, -16, 16, 16)),
        actor(DOOR, 446, 200, (-12, -24, 12, 24), HIDDEN),       # to the field (map 1)
        actor(DOOR, 34, 200, (-12, -24, 12, 24), HIDDEN),        # to the arena (map 47)
        actor(CONTROLLER, 0, 0, flags=HIDDEN),                   # opening scene, once
    ]
    town_scripts = {
        1: [  # elder: greeting, menu -> shop / sell / quest (flags, op 59) / goodbye
            HOLD,
            [10, elder, S('少侠，欢迎来到平安村。'), 0, 0, 0],
            [11, S('买东西'), S('卖东西'), S('任务'), S('告辞'), -1, -1, V_MENU],
            [2, V_MENU, 4, 0, 0, -1, L('notbuy')],
            SHOP, *END,
            ('label', 'notbuy'),
            [2, V_MENU, 4, 0, 1, -1, L('notsell')],
            SELL, *END,
            ('label', 'notsell'),
            [2, V_MENU, 4, 0, 2, -1, L('bye')],
            [2, V_QUEST, 4, 0, 2, -1, L('notdone')],
            [10, elder, S('多亏少侠，村子太平了。'), 0, 0, 0], *END,
            ('label', 'notdone'),
            [55, V_READY, QUEST_KILL],
            [2, V_READY, 4, 0, 1, -1, L('offer')],
            [57, QUEST_KILL, 1],                  # hand in: complete + task dialog, reward
            [47, DEMON_CORE, 1, 0],               # the 妖丹 goes to the elder
            [1, V_QUEST, 0, 0, 2, -1], *END,
            ('label', 'offer'),
            [53, QUEST_KILL],                     # offer it (started)
            quest_giver(),                        # accept / decline, or the reminder
            [1, V_QUEST, 0, 0, 1, -1], *END,      # reached only after accept or reminder
            ('label', 'bye'),
            [10, elder, S('少侠慢走。'), 0, 0, 0], *END, [-1]],
        2: [  # sage: quest book quest 1 in two stages (field, then arena)
            HOLD,
            [2, V_BOOK, 4, 0, 0, -1, L('taken')],
            [10, sage, S('贫道这里有一桩差事。'), 0, 0, 0],
            [78, QUEST_BOOK, 1],                  # 任务领取
            [1, V_BOOK, 0, 0, 1, -1], *END,
            ('label', 'taken'),
            [80, QUEST_BOOK, 4, 0, V_STAGE],
            [2, V_STAGE, 4, 0, 1, -1, L('stage1')],
            [2, V_FIELD, 4, 0, 1, -1, L('notyet')],
            [81, QUEST_BOOK, 1], [79, QUEST_BOOK], *END,   # 阶段完成
            ('label', 'stage1'),
            [80, QUEST_BOOK, 4, 1, V_STAGE],
            [2, V_STAGE, 4, 0, 1, -1, L('done')],
            [2, V_ARENA, 4, 0, 1, -1, L('notyet')],
            [81, QUEST_BOOK, 2], [79, QUEST_BOOK], *END,   # 任务完成
            ('label', 'notyet'),
            [82, S('差事还没办完。')], [77], *END,
            ('label', 'done'),
            [10, sage, S('少侠果然了得。'), 0, 0, 0], *END, [-1]],
        3: [  # save crystal
            HOLD,
            [11, S('保存进度'), S('存档管理'), S('取消'), -1, -1, -1, V_SAVE],
            [2, V_SAVE, 4, 0, 0, -1, L('archive')],
            [62, 0, 1], *END,                     # save slot 0, "保存成功"
            ('label', 'archive'),
            [2, V_SAVE, 4, 0, 1, -1, L('end')],
            [63],
            ('label', 'end'),
            *END, [-1]],
        4: door(0, 1, 80, 200, 2),
        5: door(0, 47, 80, 200, 2),
        6: [  # opening scene of a new game: name form, fade, camera to the elder and back
            [2, V_INTRO, 4, 0, 0, -1, L('stop')],
            [1, V_INTRO, 0, 0, 1, -1],
            [21, 0, 0],                           # hold the hero
            [65],                                 # name form; OK resumes
            [33, 0, 0, 0, 0],                     # fade to black
            [34, 0, 0, 0, 0],                     # fade back
            [40, 1, 1], [0, 30],                  # camera glides to the elder
            [75, elder, S('你醒了？这里是平安村。'), 4, 0, 1, 0, -1, 0],   # the elder speaks, emote over him
            [10, elder, S('有空来找老朽说说话。'), 0, 0, 0],
            [40, 0, 1], [0, 20],                  # and back to the hero
            [22, 0],
            [76, S('平安村'), -1, -1, 0, 60],
            [30, 0, 1],
            ('label', 'stop'),
            [25, 6, 3, 1], [8], [-1]],
    }
    field_actors = [
        actor(PLAYER, 80, 200),
        actor(MELEE, 240, 150, (-16, -32, 16, 0), extra=(2,)),
        actor(ARCHER, 360, 250, (-16, -32, 16, 0), extra=(3,)),
        actor(DOOR, 34, 200, (-12, -24, 12, 24), HIDDEN),        # back to town
        actor(DOOR, 446, 200, (-12, -24, 12, 24), HIDDEN),       # 进入关卡 -> stage 1
        actor(CONTROLLER, 0, 0, flags=HIDDEN),
    ]
    field_scripts = {
        3: door(0, 0, 400, 200, 3),
        4: door(1, 2, 80, 160, 2, confirm=1, transition=1),
        5: [  # field controller: visited flag; with quest 0 accepted, both enemies killed -> op 58
            [1, V_FIELD, 0, 0, 1, -1],
            [2, V_QUEST, 4, 0, 1, -1, L('stop')],
            [76, S('除去野外的妖怪'), -1, -1, 0, 60],
            [1, V_KILL1, 0, 0, 0, -1], [1, V_KILL2, 0, 0, 0, -1],
            ('label', 'wait'),
            [0, 10],
            [41, 1, V_DEAD], [2, V_DEAD, 4, 0, 1, -1, L('c2')], [1, V_KILL1, 0, 0, 1, -1],
            ('label', 'c2'),
            [41, 2, V_DEAD], [2, V_DEAD, 4, 0, 1, -1, L('chk')], [1, V_KILL2, 0, 0, 1, -1],
            ('label', 'chk'),
            [1, V_BOTH, 0, 1, 0, V_KILL1], [1, V_BOTH, 8, 1, 0, V_KILL2],
            [2, V_BOTH, 4, 0, 1, -1, L('wait')],
            [46, 0, DEMON_CORE, 1, 0, 1, 0],      # 妖丹 x1, with its message
            [58, QUEST_KILL],
            [82, S('妖怪已除，回村向村长复命吧。')],
            ('label', 'stop'),
            [25, 5, 3, 1], [8], [-1]],
    }
    arena_actors = [
        actor(PLAYER, 80, 200),
        actor(MELEE, 300, 200, (-16, -32, 16, 0), extra=(5,)),
        actor(DOOR, 34, 200, (-12, -24, 12, 24), HIDDEN),
        actor(CONTROLLER, 0, 0, flags=HIDDEN),
    ]
    arena_scripts = {
        2: door(0, 0, 80, 200, 2),
        3: [[1, V_ARENA, 0, 0, 1, -1], [76, S('试炼场'), -1, -1, 0, 60],
            [25, 3, 3, 1], [8], [-1]],
    }
    stage_actors = [
        actor(PLAYER, 80, 160),
        actor(ARCHER, 300, 120, (-16, -32, 16, 0), extra=(4,)),
        actor(MELEE, 300, 240, (-16, -32, 16, 0), extra=(4,)),
        actor(DOOR, 446, 160, (-12, -24, 12, 24), HIDDEN),       # past the last stage: event 4
        actor(DOOR, 34, 160, (-12, -24, 12, 24), HIDDEN),        # back to stage 0, the field
        actor(CONTROLLER, 0, 0, flags=HIDDEN),
        actor(BOSS, 400, 200, (-24, -48, 24, 0), BOSS_FLAG, extra=(4,)),
    ]
    stage_scripts = {
        3: door(2, 0, 80, 200, 2, transition=1),
        4: door(0, 1, 400, 200, 3, transition=1),
        5: [[76, S('第一关'), -1, -1, 0, 60], [25, 5, 3, 1], [8], [-1]],
    }
    return {
        0: make_map(ground(path_row=12, pond=(20, 24, 15, 17)), town_actors, town_scripts),
        1: make_map(ground(path_row=12), field_actors, field_scripts),
        47: make_map(ground(), arena_actors, arena_scripts),
        2: make_map(ground(path_row=9), stage_actors, stage_scripts),
    }


# ---------------------------------------------------------------------------------------------
# Drops, quests, skills, tree
# ---------------------------------------------------------------------------------------------
DROPS = {   # (value, weight) pairs, value 0 = gold, else an item id; last pair = gold range
    MELEE: [0, 40, 2, 20, 7, 10, 5, 10, 5, 15],     # gold, potion, upgrade stone, gem
    ARCHER: [0, 50, 3, 20, 6, 10, 8, 20],           # gold, MP potion, gem
    BOSS: [0, 30, 4, 30, 7, 20, 6, 20, 40, 80],     # gold, 大还丹, upgrade stone, gem (two rolls)
}


def make_drop():
    o = Out().u8(len(DROPS))
    for t, vals in sorted(DROPS.items()):
        o.u8(t).u8(len(vals))
        for v in vals:
            o.s16(v)
    return o.b


QUESTS = [  # name, text, exp, money, item, count; quest book: NPC type (-1 none), stage goals
    ('除妖', '村外野地妖物作乱。击败野外的两只妖怪后回村找村长。', 100, 200, 5, 1, -1, []),
    ('游历', '老道的差事：先去村外野地看看，再去试炼场走一遭。', 80, 100, 7, 2, SAGE,
     ['去村外野地看看', '去试炼场走一遭']),
]


def make_qst():
    o = Out().u8(len(QUESTS))
    for name, text, exp, money, it, n, npc, goals in QUESTS:
        o.utf(name).utf(text).s16(exp).s32(money).s16(it).s8(n).s8(npc).u8(len(goals))
        for g in goals:
            o.utf(g)
    return o.b


SKILLS = [  # type, label, description, cooldown ticks, MP base, level needed,
            # chance, rate, power, range, slow %, effect-4 %
    (0, '剑气', '向前方发出剑气', 30, 10, 1, 10, 10, 10, 20, 0, 0),
    (1, '爆裂', '身前爆裂伤敌', 60, 12, 2, 10, 10, 10, 20, 0, 0),
    (2, '水花', '周身水花护体', 90, 13, 4, 10, 10, 10, 20, 20, 0),
    (3, '地裂', '大地崩裂', 120, 13, 6, 10, 10, 10, 30, 0, 10),
    (4, '宁静圣光', '一段时间内提升抗性', 300, 10, 3, 0, 0, 0, 0, 0, 0),
    (5, '自由圣光', '一段时间内提升抗性', 300, 10, 3, 0, 0, 0, 0, 0, 0),
    (6, '流光斩', '一段时间内攻击附带流光', 300, 13, 5, 0, 0, 0, 0, 0, 0),
]


def make_skl():
    o = Out().u8(len(SKILLS))
    for t, label, desc, cool, mp, lvl, chance, rate, power, rng, slow, eff in SKILLS:
        o.s8(t).utf(label).utf(desc).s8(0).s16(cool).s16(mp).s16(lvl).s8(t)
        o.s8(chance).s8(rate).s8(power).s8(rng).s8(slow).s8(eff).s8(0)
    return o.b


# Tree nodes 0..32: sections 技能系 0-9, 防御系 10-20, 狂暴系 21-28, 专精系 29-32 (section =
# getCategoryName's code). Group nodes (rows of updateLayout) carry their children in childIds[0..1];
# children need their parent (condition 1: parentId = parent id, threshold 1).
# Conditions: 0 none, 1 node level, 2 player level, 3 section count (subtype 0 专精 1 技能
# 2 防御 3 狂暴). Learning 0, 3, 6, 8, 16, 17, 25 unlocks skill types 0..6.
GROUPS = {  # id: (title, condition, threshold, subtype, children)
    0: ('剑气', 0, 0, 0, (1, 2)), 3: ('爆裂', 2, 2, 0, (4, 5)), 6: ('水花', 2, 4, 0, (7,)),
    8: ('地裂', 2, 6, 0, (9,)),
    10: ('铁布衫', 0, 0, 0, (11, 12)), 13: ('不动如山', 2, 3, 1, (14, 15)),
    16: ('宁静圣光', 3, 2, 2, (17,)), 18: ('护体', 2, 8, 1, (19, 20)),
    21: ('蛮力', 2, 2, 0, (22,)), 23: ('冷血无情', 3, 2, 3, (24,)), 25: ('流光斩', 2, 5, 0, ()),
    26: ('狂击', 2, 7, 1, (27, 28)),
    29: ('专精', 2, 5, 0, ()), 30: ('精通', 3, 1, 0, ()), 31: ('宗师', 3, 2, 0, ()),
    32: ('化境', 3, 3, 0, ()),
}
CHILD_TITLES = {1: '剑气·破', 2: '剑气·疾', 4: '爆裂·强', 5: '爆裂·远', 7: '水花·久',
                9: '地裂·久', 11: '金钟罩', 12: '回春', 14: '坚韧', 15: '反震', 17: '自由圣光',
                19: '闪避', 20: '抗性', 22: '嗜血', 24: '暴怒', 27: '破甲', 28: '连斩'}


def section(i):
    return 1 if i <= 9 else 2 if i <= 20 else 3 if i <= 28 else 0


def make_tree():
    parent = {c: g for g, v in GROUPS.items() for c in v[4]}
    o = Out().u8(33)
    for i in range(33):
        if i in GROUPS:
            title, cond, thr, sub, kids = GROUPS[i]
            target, costs = i, (list(kids) + [-1, -1])[:2] + [-1]
        else:
            title, cond, thr, sub = CHILD_TITLES[i], 1, 1, 0
            target, costs = parent[i], [-1, -1, -1]
        desc = '%s：%s，最多%d级' % (SkillStateNames[section(i)], title, 3)
        o.s8(i).utf(title).utf(desc).s8(section(i)).boolean(True).s8(target)
        for c in costs:
            o.s8(c)
        o.s8(cond).s8(thr).s8(3).s8(sub)
    return o.b


SkillStateNames = {0: '专精系', 1: '技能系', 2: '防御系', 3: '狂暴系'}


# ---------------------------------------------------------------------------------------------
# PNG and MIDI
# ---------------------------------------------------------------------------------------------
def png(w, h, pixel):
    """RGBA PNG; pixel(x, y) returns (r, g, b, a)."""
    raw = bytearray()
    for y in range(h):
        raw.append(0)
        for x in range(w):
            raw += bytes(pixel(x, y))
    def chunk(tag, data):
        c = tag + data
        return struct.pack('>I', len(data)) + c + struct.pack('>I', zlib.crc32(c) & 0xFFFFFFFF)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(bytes(raw), 9)) + chunk(b'IEND', b''))


DIGIT_FONT = ['111 010 111 111 101 111 111 111 111 111',
              '101 110 001 001 101 100 100 001 101 101',
              '101 010 111 111 111 111 111 010 111 111',
              '101 010 100 001 001 001 101 010 101 001',
              '111 111 111 111 001 111 111 010 111 111']


def digit_pixel(x, y):
    """Ten glyphs, 8 px wide each (3x5 font at 2x), 12 px high."""
    d, gx, gy = x // 8, (x % 8 - 1) // 2, (y - 1) // 2
    if 0 <= gx < 3 and 0 <= gy < 5 and x % 8 >= 1 and y >= 1:
        if DIGIT_FONT[gy].split()[d][gx] == '1':
            return (255, 255, 255, 255)
    return (0, 0, 0, 0)


TILE_COLOURS = [(60, 150, 60), (110, 110, 110), (200, 170, 110), (60, 90, 200)]


def tile_pixel(x, y):
    r, g, b = TILE_COLOURS[x // TILE]
    edge = x % TILE == 0 or y == 0
    return (r - 20, g - 20, b - 20, 255) if edge else (r, g, b, 255)


def midi():
    notes = [60, 64, 67, 72, 67, 64, 60]
    ev = bytearray(b'\x00\xFF\x51\x03\x07\xA1\x20')        # tempo 500000 us per beat
    ev += b'\x00\xC0\x00'                                  # program 0
    for n in notes:
        ev += bytes([0x00, 0x90, n, 0x60, 0x60, 0x80, n, 0x00])   # 96 ticks per note
    ev += b'\x00\xFF\x2F\x00'
    return (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
            + b'MTrk' + struct.pack('>I', len(ev)) + bytes(ev))


# ---------------------------------------------------------------------------------------------
# Checks: Python mirrors of the Java readers; each file must parse to its last byte.
# ---------------------------------------------------------------------------------------------
class In:
    def __init__(self, data):
        self.d, self.p = bytes(data), 0

    def take(self, fmt):
        v = struct.unpack_from('>' + fmt, self.d, self.p)[0]
        self.p += struct.calcsize(fmt)
        return v

    def utf(self):
        n = self.take('H')
        s = self.d[self.p:self.p + n].decode('utf-8')
        self.p += n
        return s

    def value(self, w, unsigned):
        return self.take(('B' if unsigned else 'b') if w == 0 else ('H' if unsigned else 'h')
                         if w == 1 else 'i')

    def done(self, name):
        assert self.p == len(self.d), '%s: read %d of %d bytes' % (name, self.p, len(self.d))


def check_anim(data, name):
    """Mirror of SpriteAnimation.load; returns (flags, frames, actions, sheets)."""
    r = In(data)
    flags = r.take('i')
    wmod, nmod, wbox, nframe = r.value(0, 1), r.value(1, 1), r.value(0, 1), r.value(1, 1)
    wpiece, wstep, naction, wpar, nsheet = (r.value(0, 1), r.value(0, 1), r.value(1, 1),
                                            r.value(0, 1), r.value(0, 1))
    tables = [r.value(1, 1) for _ in range(4)]
    counts = [0, 0, 0, 0]
    sheets = [r.take('H') for _ in range(nsheet)]
    for _ in range(nmod * 5):
        r.value(wmod, 1)
    for _ in range(nframe):
        m = r.value(0, 0)
        if (m >> 4) & 255:
            [r.value(wbox, 0) for _ in range(4)]
        if m & 15:
            [r.value(wbox, 0) for _ in range(4)]
        for _ in range(r.value(1, 1)):
            r.value(0, 1)
            mod = struct.unpack('>h', struct.pack('>H', r.value(wpiece, 1) & 0xFFFF))[0]
            idx, _x = r.value(wpiece, 0), r.value(wpiece, 0)
            if -4 <= mod <= -1:
                assert idx == counts[-mod - 1], name + ': shape index'
                counts[-mod - 1] += 1
                [r.value(wpiece, 0) for _ in range(5)]
            else:
                assert mod < nmod, name + ': module index'
    assert counts == tables, name + ': shape table sizes'
    for _ in range(naction):
        n = r.value(1, 0)
        assert n >= 1, name + ': empty action'
        for _ in range(n):
            assert r.value(wstep, 0) & 0xFF < nframe, name + ': frame index'
            r.value(0, 0)
        if r.value(0, 0) & 15:
            [r.value(wpar, 0) for _ in range(4)]
    r.done(name)
    return flags, nframe, naction, sheets


def check_all(files, anims):
    r = In(files['itsbin'])
    r.take('B')
    n = r.take('H')
    for _ in range(n):
        r.utf(), r.utf()
        icon, typ = r.take('h'), r.take('b')
        assert 0 <= typ <= 8 and icon != 9
        r.take('b'), r.take('b'), r.take('i'), r.take('b')
        [r.take('h') for _ in range(6)]
        r.take('b'), r.take('h'), r.take('h')
    r.done('itsbin')
    assert n == ITEM_COUNT
    for t, data in anims.items():
        flags, nframe, naction, sheets = check_anim(data, 'a%d' % t)
        if t in AVATAR_COLOURS:
            assert naction == 36 and len(sheets) == 2
        if t in (MELEE, ARCHER):
            assert naction == 21 and flags == 0xC
    r = In(files['str'])
    strings = [r.utf() for _ in range(r.take('H'))]
    r.done('str')
    for name in [k for k in files if k.startswith('m')]:
        r = In(files[name])
        w, h = r.take('h'), r.take('h')
        [r.take('h') for _ in range(4)]
        r.take('h'), r.take('b'), r.take('b')
        ts, cols, rows = r.take('B'), r.take('H'), r.take('H')
        assert w == cols * ts and h == rows * ts
        r.p += 2 * cols * rows
        types = []
        for slot in range(r.take('H')):
            r.take('h')
            types.append(r.take('B'))
            r.take('B'), r.take('i'), r.take('b')
            extra = r.take('b')
            [r.take('h') for _ in range(6)]
            [r.take('h') for _ in range(extra // 2)]
            assert types[-1] in anims, '%s: no /a%d' % (name, types[-1])
        for _ in range(r.take('H')):
            owner = r.take('h')
            assert 0 <= owner < len(types)
            nrow = r.take('H')
            for i in range(nrow):
                row = [r.take('h') for _ in range(r.take('B'))]
                op = row[0]
                if op in (10, 17, 82, 83) and row[1] != -1:
                    assert row[1] < len(strings) and (op != 10 or row[2] < len(strings))
                if op == 11:
                    assert len(row) == 8
                if op == 12:
                    assert len(row) >= 43
                if op == 59:
                    assert len(row) == 33
                if op == 38:
                    assert len(row) == 9
                if op in (2, 3, 6, 7):
                    assert -1 <= row[-1] < nrow - 1, '%s: jump out of range' % name
        r.done(name)
    for name in ('drop', 'qst', 'skl', 'tree'):
        r = In(files[name])
        for _ in range(r.take('B')):
            if name == 'drop':
                r.take('B')
                vals = [r.take('h') for _ in range(r.take('B'))]
                assert sum(vals[1:-2:2]) <= 100
            elif name == 'qst':
                r.utf(), r.utf(), r.take('h'), r.take('i'), r.take('h'), r.take('b'), r.take('b')
                [r.utf() for _ in range(r.take('B'))]
            elif name == 'skl':
                r.take('b'), r.utf(), r.utf(), r.take('b')
                [r.take('h') for _ in range(3)]
                [r.take('b') for _ in range(8)]
            else:
                r.take('b'), r.utf(), r.utf()
                [r.take('b') for _ in range(10)]
        r.done(name)


def main():
    os.makedirs(ROOT, exist_ok=True)
    files = {'itsbin': make_itsbin()}
    maps = make_maps()                     # adds its strings to STRINGS
    for k, v in maps.items():
        files['m%d' % k] = v
    files['drop'], files['qst'] = make_drop(), make_qst()
    files['skl'], files['tree'] = make_skl(), make_tree()
    o = Out().u16(len(STRINGS))
    for s in STRINGS:
        o.utf(s)
    files['str'] = o.b
    anims = make_animations()
    for t, data in anims.items():
        files['a%d' % t] = data
    blank = lambda x, y: (0, 0, 0, 0)
    files['i0.png'] = png(1, 1, blank)
    files['i1.png'] = png(1, 1, blank)
    files['i2.png'] = png(80, 12, digit_pixel)
    files['i64.png'] = png(8, 12, lambda x, y: (255, 220, 0, 255))   # quest to take
    files['i65.png'] = png(12, 12, lambda x, y: (80, 220, 80, 255))  # quest to hand in
    files['t0.png'] = png(TILE * len(TILE_COLOURS), TILE, tile_pixel)
    files['s0.mid'] = midi()
    check_all(files, anims)
    for name, data in sorted(files.items()):
        write(name, data)
    print('%d files, %d bytes in %s' % (len(files), sum(len(d) for d in files.values()),
                                        os.path.normpath(ROOT)))


if __name__ == '__main__':
    main()
