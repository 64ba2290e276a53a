/*
 * Runs as the MIDlet entry point: it creates the GameCanvas, shows it, and forwards pause and
 * resume to it. A non-zero mode in showScreen stops music and shows a form asking for a name.
 * commandAction then takes a non-empty entry and stores it in playerName and
 * GameCanvas.defaultPlayerName. It also lets the requesting Actor continue with skipStep, resumes
 * music and switches back to the canvas. nameRequester carries that Actor across the round trip,
 * so showScreen must run before the OK command can act.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class XConnection extends MIDlet implements CommandListener {

    public Command okCommand;

    static TextField nameField;
    public static GameCanvas mainDisplay;

    public static String playerName = "";

    public Actor nameRequester;

    public XConnection() {

        mainDisplay = new GameCanvas(this);
        showScreen(0, null);

    }

    public final void showScreen(int mode, Actor owner) {
        // 显示画面
        if (mode == 0) {
            Display.getDisplay(this).setCurrent(mainDisplay);
            return;
        }

        // 停止所有音乐
        GameCanvas.stopAllMusic();

        // 初始化
        nameRequester = owner;

        Form form;
        (form = new Form("请输入名字")).setCommandListener(this);
        // MIDP TextField with a default entry, at most 6 characters, and constraint 0, which is
        // TextField.ANY.
        nameField = new TextField("名字", "李淳风", 6, 0);

        // Type 1 is Command.SCREEN in MIDP; priority 1.
        okCommand = new Command("确定", 1, 1);

        form.append(nameField);
        form.addCommand(okCommand);

        Display.getDisplay(this).setCurrent(form);
    }
    // 1.销毁
    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
    // 2.暂停
    public void pauseApp() {
        mainDisplay.hideNotify();
    }
    // 3.启动应用程序
    public void startApp() throws MIDletStateChangeException {
        // Back from pauseApp: the canvas resumes, unless the name form is up.
        if (mainDisplay != null && mainDisplay.isShown()) {
            mainDisplay.showNotify();
        }
    }
    // 释放画面并退出
    public final void quitGame() {
        // With mainDisplay null, startApp skips its resume call.
        mainDisplay = null;
        notifyDestroyed();
    }



    public void commandAction(Command command, Displayable displayable) {
        // command : 点击了哪个按钮
        if (command == okCommand) {
            String name;
            if ((name = nameField.getString()) == null
                    || name.equals("")) {
                // An empty entry leaves the form shown and the requester waiting.
                return;
            }

            // 取出名字
            nameField = null;
            // Once okCommand is null, a later press of the old command no longer matches and does
            // nothing.
            okCommand = null;
            playerName = name;

            // Uses the Actor passed to the showScreen call that built this form.
            nameRequester.skipStep();
            nameRequester = null;

            GameCanvas.defaultPlayerName = playerName;

            GameCanvas.resumeCurrentMusic();
            mainDisplay.onBack();
            showScreen(0, null);
        }
    }
}
