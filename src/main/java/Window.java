import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A window of the canvas's UI stack: a paged text dialog, or a choice list when options is set.
 * Keys: 4 up, 8 down, 16 confirm, 64 (right soft key) back. Subclasses override choose.
 */
public class Window {

    private static final int ROWS = 8;
    public String title;
    // Wrapped text of a dialog, or null for a list.
    public String[] lines;
    public String[] options;
    public int selected;
    public int page;
    // The choice that back stands for, or -1 when back does nothing.
    public int backIndex;
    public Object listener;
    public String tag;

    public Window(String title, String text, String[] options, Object listener, String tag) {
        this.title = title;
        this.options = options;
        this.listener = listener;
        this.tag = tag;
        backIndex = options == null ? 0 : options.length - 1;
        if (text != null) {
            // Lines break at '\n' and wherever the next character would pass 220 pixels.
            Font font = Font.getDefaultFont();
            ObjectList list = new ObjectList();
            int start = 0;
            for (int i = 0; i <= text.length(); i++) {
                if (i == text.length() || text.charAt(i) == '\n'
                        || font.substringWidth(text, start, i - start + 1) > 220) {
                    list.add(text.substring(start, i));
                    start = i < text.length() && text.charAt(i) == '\n' ? i + 1 : i;
                }
            }
            lines = new String[list.size];
            list.copyTo(lines);
        }
    }

    /**
     * Called with the chosen option, or 0 when a dialog is confirmed past its last page.
     */
    protected void choose(int index) {
        close();
    }

    public void update(int pressedKeys) {
        if ((pressedKeys & 64) != 0 && backIndex >= 0) {
            choose(backIndex);
        } else if (options != null) {
            if ((pressedKeys & 4) != 0) {
                selected = (selected + options.length - 1) % options.length;
            }
            if ((pressedKeys & 8) != 0) {
                selected = (selected + 1) % options.length;
            }
            if ((pressedKeys & 16) != 0) {
                choose(selected);
            }
        } else if ((pressedKeys & 16) != 0 && ++page * ROWS >= lines.length) {
            choose(0);
        }
    }

    /**
     * A box at the bottom of the screen: the title, then one page of text or up to ROWS options
     * scrolled to keep the selection visible.
     */
    public void paint(Graphics g) {
        String[] rows = options != null ? options : lines;
        int first = options != null ? Math.max(0, selected - ROWS + 1) : Math.min(page, (rows.length - 1) / ROWS) * ROWS;
        int count = Math.max(0, Math.min(ROWS, rows.length - first));
        Font font = Font.getDefaultFont();
        int lineHeight = font.getHeight() + 2;
        int h = (count + 1) * lineHeight + 8;
        int y = 316 - h;
        g.setFont(font);
        g.setColor(0x102040);
        g.fillRect(4, y, 232, h);
        g.setColor(0xFFFFFF);
        g.drawRect(4, y, 231, h - 1);
        if (title != null) {
            g.setColor(0xFFFF00);
            g.drawString(title, 10, y + 4, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < count; i++) {
            int rowY = y + 4 + (i + 1) * lineHeight;
            if (options != null && first + i == selected) {
                g.setColor(0x4060C0);
                g.fillRect(6, rowY, 228, lineHeight);
            }
            g.setColor(0xFFFFFF);
            g.drawString(rows[first + i], 10, rowY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Removes this window and resumes the script it parked: only an Actor listener whose
     * scriptWaiting flag (script parked) is set, with no tag.
     */
    public void close() {
        GameCanvas.removeWindow(this);
        if (listener instanceof Actor && ((Actor) listener).scriptWaiting && tag == null) {
            ((Actor) listener).skipStep();
        }
    }
}
