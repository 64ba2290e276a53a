/*
 * Loads a packed sprite description from a DataInputStream, then steps its animations and draws
 * its frames with MIDP Graphics. load must run first. It fills the module table (regions on sprite
 * sheets), a piece list and hit and hurt boxes for each frame, four shape tables for rectangle,
 * rounded-rectangle, line and arc pieces, and a step sequence for each action. advanceFrame walks
 * a caller-owned int state through an action's steps, getStepFrame maps a step to a frame index,
 * and drawFrame renders that frame's pieces through the actor's frameIds and
 * GameCanvas.spriteImages. getHitOffset and getHurtOffset read the boxes of each frame and mirror
 * them when the sprite is flipped.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class SpriteAnimation {

    /**
     * For each action, pairs of frame index and duration in ticks, so step s sits at 2*s and
     * 2*s+1.
     */
    private short[][] frameSequences;
    /**
     * Number of steps in each action; advanceFrame uses it as the wrap point.
     */
    public byte[] stepCounts;
    /**
     * Five bytes per action. Slot 0 is the upper nibble of the action's flag byte; slots 1..4 are
     * read only when the lower nibble is nonzero and stay 0 otherwise.
     */
    public byte[] actionParams;
    /**
     * For each frame, four shorts per piece: transform bits, a module index or a shape marker
     * -1..-4, then two offsets.
     */
    private short[][] frameEntries;
    /**
     * Five shorts per module: a sheet index into the actor's frameIds, then source x, y, width and
     * height on that sheet.
     */
    private short[] moduleData;
    /**
     * Each shape entry holds five shorts: y offset, width, height, then a high and a low half that
     * join into a colour-and-fill word.
     */
    private short[][] rects;
    private short[][] roundRects;
    private short[][] lines;
    private short[][] arcs;
    /**
     * Four signed values per frame, with the horizontal extents at 0 and 2, which the getters swap
     * and negate when flipped. They stay all zero when the frame's flag byte leaves the box out.
     */
    private short[][] hitOffsets;
    private short[][] hurtOffsets;
    /**
     * Read as unsigned shorts; updateAvatar in c releases entry 1 of the outgoing animation.
     */
    public int[] sheetIndices;
    public int flags;

    /**
     * Reads the header, then sheets, modules, frames and actions in that order. The stream must
     * match this layout exactly, since only the counts say how much follows. The width codes read
     * here feed readValue: for example, a moduleWidth of 1 makes every module value two bytes.
     */
    public final void load(DataInputStream stream) throws Exception {
        flags = stream.readInt();
        // Each width code is one unsigned byte; each count is an unsigned short, so up to 65535.
        int moduleWidth = readValue(stream, 0, true);
        int moduleCount = readValue(stream, 1, true);
        int boxWidth = readValue(stream, 0, true);
        int frameCount = readValue(stream, 1, true);
        int pieceWidth = readValue(stream, 0, true);
        int stepFrameWidth = readValue(stream, 0, true);
        int actionCount = readValue(stream, 1, true);
        int paramWidth = readValue(stream, 0, true);
        int sheetCount = readValue(stream, 0, true);
        int rectTableSize = readValue(stream, 1, true);
        int roundRectTableSize = readValue(stream, 1, true);
        int lineTableSize = readValue(stream, 1, true);
        int arcTableSize = readValue(stream, 1, true);
        // Running fill positions for the shape tables, shared across all frames.
        int rectCount = 0;
        int roundRectCount = 0;
        int lineCount = 0;
        int arcCount = 0;
        // The tables are sized by the header, so the number of shape pieces of each kind over all
        // frames must not exceed its table size, or the store throws
        // ArrayIndexOutOfBoundsException.
        rects = new short[rectTableSize][];
        roundRects = new short[roundRectTableSize][];
        lines = new short[lineTableSize][];
        arcs = new short[arcTableSize][];
        sheetIndices = new int[sheetCount];
        for (int i = 0; i < sheetCount; i++) {
            sheetIndices[i] = stream.readUnsignedShort();
        }
        // Five values per module, in the order drawFrame reads them: sheet, x, y, width, height.
        moduleData = new short[moduleCount * 5];
        for (int i = 0; i < moduleCount * 5; i++) {
            moduleData[i] = (short) readValue(stream, moduleWidth, true);
        }
        frameEntries = new short[frameCount][];
        hitOffsets = new short[frameCount][];
        hurtOffsets = new short[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            // The box flag byte is read signed. The hit box is present when any bit above the low
            // nibble is set, including the sign bit, which the shift keeps; the hurt box is
            // present when the low nibble is nonzero. 0x11 reads both boxes and 0x01 only the hurt
            // box.
            int boxFlags = readValue(stream, 0, false);
            // Boxes are allocated for every frame, so the getters never meet null.
            hitOffsets[i] = new short[4];
            hurtOffsets[i] = new short[4];
            if (((boxFlags >> 4) & 255) > 0) {
                for (int b = 0; b < 4; b++) {
                    hitOffsets[i][b] = (short) readValue(stream, boxWidth, false);
                }
            }
            if ((boxFlags & 15) > 0) {
                for (int b = 0; b < 4; b++) {
                    hurtOffsets[i][b] = (short) readValue(stream, boxWidth, false);
                }
            }
            // The piece count is an unsigned short, and each piece takes four shorts.
            int pieceCount = readValue(stream, 1, true);
            frameEntries[i] = new short[pieceCount * 4];
            for (int piece = 0; piece < pieceCount; piece++) {
                // The transform is one unsigned byte: bit 0 mirrors x, bit 1 mirrors y and bit 2
                // rotates, as drawFrame reads it.
                frameEntries[i][piece * 4] = (short) readValue(stream, 0, true);
                // The module index is read unsigned and then cast to short, so with width code 1
                // the values 0xFFFF..0xFFFC become the shape markers -1..-4.
                frameEntries[i][piece * 4 + 1] = (short) readValue(stream, pieceWidth, true);
                frameEntries[i][piece * 4 + 2] = (short) readValue(stream, pieceWidth, false);
                frameEntries[i][piece * 4 + 3] = (short) readValue(stream, pieceWidth, false);
                // A shape piece carries five more values after the common four, stored in the next
                // free slot of the matching table; an image piece carries none.
                if (frameEntries[i][piece * 4 + 1] == -1) {
                    rects[rectCount] = new short[5];
                    rects[rectCount][0] = (short) readValue(stream, pieceWidth, false);
                    rects[rectCount][1] = (short) readValue(stream, pieceWidth, false);
                    rects[rectCount][2] = (short) readValue(stream, pieceWidth, false);
                    rects[rectCount][3] = (short) readValue(stream, pieceWidth, false);
                    rects[rectCount][4] = (short) readValue(stream, pieceWidth, false);
                    rectCount++;
                } else if (frameEntries[i][piece * 4 + 1] == -2) {
                    roundRects[roundRectCount] = new short[5];
                    roundRects[roundRectCount][0] = (short) readValue(stream, pieceWidth, false);
                    roundRects[roundRectCount][1] = (short) readValue(stream, pieceWidth, false);
                    roundRects[roundRectCount][2] = (short) readValue(stream, pieceWidth, false);
                    roundRects[roundRectCount][3] = (short) readValue(stream, pieceWidth, false);
                    roundRects[roundRectCount][4] = (short) readValue(stream, pieceWidth, false);
                    roundRectCount++;
                } else if (frameEntries[i][piece * 4 + 1] == -3) {
                    lines[lineCount] = new short[5];
                    lines[lineCount][0] = (short) readValue(stream, pieceWidth, false);
                    lines[lineCount][1] = (short) readValue(stream, pieceWidth, false);
                    lines[lineCount][2] = (short) readValue(stream, pieceWidth, false);
                    lines[lineCount][3] = (short) readValue(stream, pieceWidth, false);
                    lines[lineCount][4] = (short) readValue(stream, pieceWidth, false);
                    lineCount++;
                } else if (frameEntries[i][piece * 4 + 1] == -4) {
                    arcs[arcCount] = new short[5];
                    arcs[arcCount][0] = (short) readValue(stream, pieceWidth, false);
                    arcs[arcCount][1] = (short) readValue(stream, pieceWidth, false);
                    arcs[arcCount][2] = (short) readValue(stream, pieceWidth, false);
                    arcs[arcCount][3] = (short) readValue(stream, pieceWidth, false);
                    arcs[arcCount][4] = (short) readValue(stream, pieceWidth, false);
                    arcCount++;
                }
            }
        }
        frameSequences = new short[actionCount][];
        stepCounts = new byte[actionCount];
        actionParams = new byte[actionCount * 5];
        // Each action is a step count, then for each step a frame index of stepFrameWidth and a
        // signed one-byte duration, then a flag byte.
        for (int i = 0; i < actionCount; i++) {
            int stepCount = readValue(stream, 1, false);
            stepCounts[i] = (byte) stepCount;
            frameSequences[i] = new short[stepCount * 2];
            for (int step = 0; step < stepCount; step++) {
                frameSequences[i][step * 2] = (short) readValue(stream, stepFrameWidth, false);
                frameSequences[i][step * 2 + 1] = (short) readValue(stream, 0, false);
            }
            int paramFlags = readValue(stream, 0, false);
            // The upper nibble becomes parameter 0, so 0xA3 gives 10, and its nonzero low nibble 3
            // then reads four more values.
            actionParams[i * 5 + 0] = (byte) ((paramFlags & 240) >> 4);
            if ((paramFlags & 15) != 0) {
                for (int b = 1; b < 5; b++) {
                    actionParams[i * 5 + b] = (byte) readValue(stream, paramWidth, false);
                }
            }
        }
    }


    /**
     * widthCode picks the width: 0 is one byte, 1 is two bytes, anything else is four. A true flag
     * reads the value zero-extended (0..255 or 0..65535); false reads it sign-extended.
     */
    private static int readValue(DataInputStream stream, int widthCode, boolean unsigned) throws IOException {
        if (widthCode == 0) {
            if (unsigned) {
                return stream.readUnsignedByte();
            } else {
                return stream.readByte();
            }
        } else if (widthCode == 1) {
            if (unsigned) {
                return stream.readUnsignedShort();
            } else {
                return stream.readShort();
            }
        } else {
            return stream.readInt();
        }
    }

    /**
     * Masks to 0..255, so a frame index stored as -56 reads as 200.
     */
    public final int getStepFrame(int action, int frame) {
        return frameSequences[action][frame << 1] & 0xFF;
    }


    /**
     * animState holds the current frame index, action, step and tick count at 0..3 and belongs to
     * the caller; only index 0 is derived here. Returns true when the action runs past its last
     * step, and false while the current step's duration has not elapsed. Past the end, play true
     * wraps to step 0 and play false holds the last step.
     */
    public final boolean advanceFrame(int[] animState, boolean play) {
        animState[3]++;
        // The duration comes from the step being left. A duration of 3 keeps a step for three
        // calls, while 0 or 1 advances on every call.
        if (animState[3] < frameSequences[animState[1]][(animState[2] << 1) + 1]) {
            return false;
        }
        animState[2]++;
        boolean looped = false;
        // With 4 steps, the step goes from 3 to 4, which is above 3, so it becomes 0 or drops back
        // to 3.
        if (animState[2] > (stepCounts[animState[1]] - 1)) {
            if (play) {
                animState[2] = 0;
            } else {
                animState[2]--;
            }
            looped = true;
        }
        // Index 0 is refreshed only when the step changes, so the caller must seed it for the
        // first step.
        animState[0] = getStepFrame(animState[1], animState[2]);
        animState[3] = 0;
        return looped;
    }

    /**
     * Draws each piece of frame frameIndex relative to (x, y), mirroring offsets horizontally with
     * flipH and vertically with flipV. Pieces lying wholly outside a 240 by 320 area at the origin
     * are skipped. Shape pieces draw from their table entry; image pieces draw a module region
     * with drawRegion.
     */
    public final void drawFrame(Graphics g, Actor actor, int x, int y, int frameIndex, boolean flipH, boolean flipV) {
        short[] frame = frameEntries[frameIndex];
        int shapeIndex = 0;
        short[] imageIds = actor.frameIds;
        GameCanvas.loadAnimation(actor.type);
        for (int piece = 0; piece < frame.length; piece += 4) {
            short moduleIndex;
            // offset is used only by image pieces; for a shape marker it is negative and ignored.
            int offset = (moduleIndex = frame[piece + 1]) * 5;
            if (moduleIndex == -1) {
                // For a shape piece, slot 2 holds the table index and slot 3 the x offset, while
                // the y offset comes from the table entry.
                shapeIndex = frame[piece + 2];
                short adjustX = frame[piece + 3];
                short adjustY = rects[shapeIndex][0];
                short rectW = rects[shapeIndex][1];
                short rectH = rects[shapeIndex][2];
                // Mirroring also subtracts the width, so the shape keeps its extent on the flipped
                // side: x 100, offset 10 and width 20 give 110 normally and 70 flipped.
                int drawX = flipH ? x - adjustX - rectW : x + adjustX;
                int drawY = flipV ? y - adjustY - rectH : y + adjustY;
                // A shape that touches the 240 by 320 area at all is drawn.
                if (drawX + rectW > 0 && drawX < 240 && drawY + rectH > 0 && drawY < 320) {
                    // Entry 3 is the high half and entry 4 the low half. Shifting right by 4 gives
                    // the RGB colour, and bit 0 selects fill. Halves 0x00FF and 0x0001 give
                    // 0x00FF0001, colour 0x0FF000, filled.
                    int config = rects[shapeIndex][3] << 16 | rects[shapeIndex][4] & 0xFFFF;
                    g.setColor(config >> 4);
                    if ((config & 1) != 0) {
                        g.fillRect(drawX, drawY, rectW, rectH);
                    } else {
                        g.drawRect(drawX, drawY, rectW, rectH);
                    }
                }
                continue;
            }
            if (moduleIndex == -2) {
                shapeIndex = frame[piece + 2];
                short adjustX = frame[piece + 3];
                short adjustY = roundRects[shapeIndex][0];
                short rectW = roundRects[shapeIndex][1];
                short rectH = roundRects[shapeIndex][2];
                int drawX = flipH ? x - adjustX - rectW : x + adjustX;
                int drawY = flipV ? y - adjustY - rectH : y + adjustY;
                if (drawX + rectW > 0 && drawX < 240 && drawY + rectH > 0 && drawY < 320) {
                    int config = roundRects[shapeIndex][3] << 16 | roundRects[shapeIndex][4] & 0xFFFF;
                    g.setColor(config >> 4);
                    if ((config & 1) != 0) {
                        // Rounded corners use a fixed 10 by 10 arc size.
                        g.fillRoundRect(drawX, drawY, rectW, rectH, 10, 10);
                    } else {
                        g.drawRoundRect(drawX, drawY, rectW, rectH, 10, 10);
                    }
                }
                continue;
            }
            if (moduleIndex == -3) {
                shapeIndex = frame[piece + 2];
                short adjustX = frame[piece + 3];
                short adjustY = lines[shapeIndex][0];
                short rectW = lines[shapeIndex][1];
                short rectH = lines[shapeIndex][2];
                int drawX = flipH ? x - adjustX - rectW : x + adjustX;
                int drawY = flipV ? y - adjustY - rectH : y + adjustY;
                if (drawX + rectW > 0 && drawX < 240 && drawY + rectH > 0 && drawY < 320) {
                    int config = lines[shapeIndex][3] << 16 | lines[shapeIndex][4] & 0xFFFF;
                    g.setColor(config >> 4);
                    if ((config & 1) != 0) {
                        // The line runs from the computed point by width and height, which are
                        // signed and can slant either way.
                        g.drawLine(drawX, drawY, drawX + rectW, drawY + rectH);
                    } else {
                        g.drawLine(drawX, drawY, drawX + rectW, drawY + rectH);
                    }
                }
                continue;
            }
            if (moduleIndex == -4) {
                shapeIndex = frame[piece + 2];
                short adjustX = frame[piece + 3];
                short adjustY = arcs[shapeIndex][0];
                short rectW = arcs[shapeIndex][1];
                short rectH = arcs[shapeIndex][2];
                int drawX = flipH ? x - adjustX - rectW : x + adjustX;
                int drawY = flipV ? y - adjustY - rectH : y + adjustY;
                // Arcs are culled through Actor.rectsOverlap against the same 240 by 320 area.
                if (Actor.rectsOverlap(drawX, drawY, rectW, rectH, 0, 0, 240, 320)) {
                    int config = arcs[shapeIndex][3] << 16 | arcs[shapeIndex][4] & 0xFFFF;
                    g.setColor(config >> 4);
                    if ((config & 1) != 0) {
                        // The full 0..360 sweep draws a whole ellipse in the bounding box.
                        g.fillArc(drawX, drawY, rectW, rectH, 0, 360);
                    } else {
                        g.drawArc(drawX, drawY, rectW, rectH, 0, 360);
                    }
                }
                continue;
            }
            // The piece's transform bits combine with the call's flips by XOR, so a piece mirrored
            // in the data is unmirrored when the whole sprite is flipped.
            int transform = frame[piece] & 0xFF;
            short sheetIndex = moduleData[offset];
            short sx = moduleData[offset + 1];
            short sy = moduleData[offset + 2];
            short sw = moduleData[offset + 3];
            short sh = moduleData[offset + 4];
            boolean flipX = flipH ^ (transform & 1) != 0;
            boolean flipY = flipV ^ (transform & 2) != 0;
            boolean flipRot = (transform & 4) != 0;
            int anchorX = flipH ?  x - frame[piece + 2] : x + frame[piece + 2];
            int anchorY = flipV ?  y - frame[piece + 3] : y + frame[piece + 3];
            int renderW;
            int renderH;
            // Rotation swaps the on-screen size: a 16 by 32 module covers 32 by 16.
            if (flipRot) {
                renderW = sh;
                renderH = sw;
            } else {
                renderW = sw;
                renderH = sh;
            }
            // The anchor moves left by the rendered width when the horizontal mirror and rotation
            // differ, and up by the height when mirrored vertically, so the region stays on the
            // correct side of the anchor.
            int adjustedX = anchorX - ((flipX ^ flipRot) ? renderW : 0);
            int adjustedY = anchorY - (flipY ? renderH : 0);
            if (adjustedX + renderW > 0 && adjustedX < 240 && adjustedY + renderH > 0 && adjustedY < 320) {
                // The module's sheet index passes through the actor's frameIds to a slot in
                // GameCanvas.spriteImages; a null image there skips the piece.
                short imageId = imageIds[sheetIndex];
                int renderTransform;
                if (flipRot) {
                    // Values follow the javax.microedition.lcdui.game.Sprite transform constants.
                    // Unrotated gives 0 none, 2 mirror, 1 mirror-rotate-180 (a vertical flip) and
                    // 3 rotate-180. Rotated gives 5 rotate-90, 4 mirror-rotate-270, 7
                    // mirror-rotate-90 and 6 rotate-270.
                    renderTransform = ((flipX ? 0 : 1) + (flipY ? 2 : 0)) + 4;
                } else {
                    renderTransform = (flipX ? 2 : 0) + (flipY ? 1 : 0);
                }
                if (GameCanvas.spriteImages[imageId] != null) {
                    // Anchor 0 places the transformed region's top-left corner at the adjusted
                    // point.
                    g.drawRegion(GameCanvas.spriteImages[imageId], sx, sy, sw, sh, renderTransform, adjustedX, adjustedY, 0);
                }
            }
        }
    }

    /**
     * Reads one value of the frame's hit box. When flipped, values 0 and 2 swap and change sign,
     * so the box mirrors about the origin, while 1 and 3 pass through. A box of -10, -20, 6, 0
     * flipped gives -6 for side 0 and 10 for side 2.
     */
    public final short getHitOffset(int frameIndex, int side, boolean flipped) {
        if(flipped) {
            if(side == 0) {
                return ((short)(-hitOffsets[frameIndex][2]));
            }

            if(side == 2) {
                return ((short)(-hitOffsets[frameIndex][0]));
            }

            return hitOffsets[frameIndex][side];
        }
        return hitOffsets[frameIndex][side];
    }

    /**
     * Mirrors the hurt box the same way getHitOffset mirrors the hit box.
     */
    public final short getHurtOffset(int frameIndex, int side, boolean flipped) {
        if(flipped) {
            if(side == 0) {
                return ((short)(-hurtOffsets[frameIndex][2]));
            }

            if(side == 2) {
                return ((short)(-hurtOffsets[frameIndex][0]));
            }

            return hurtOffsets[frameIndex][side];
        }
        return hurtOffsets[frameIndex][side];
    }
}
