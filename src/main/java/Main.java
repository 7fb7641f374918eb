/*
 * Starts the editor and routes the commands of its secondary screens back to the drawing canvas.
 * startApp loads two icons, fills the shape, width, text, storage and path screens, registers this
 * object as their listener, builds the canvas and both colour pickers, and then shows the canvas.
 * commandAction picks a branch by comparing the current Displayable with each screen, then acts on
 * the command's priority alone: 1 backs out, 2 confirms, and 0 is handled as a list selection.
 * Saving appends a closing svg tag to the canvas's svgContent and passes the path and text to one
 * of two savers, chosen by jsr75.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements CommandListener{
    /**
     * Assigned in startApp, and other classes switch screens through it; RgbPicker, for example,
     * returns to cnvSVGeditor with Main.ds.setCurrent.
     */
    public static Display ds;
    /**
     * Assigned in the constructor, so static code can reach the running MIDlet instance.
     */
    public static Main midlet;
    public static ColorSelection cnvSVGeditor;
    public static RgbPickerCanvas rgbcvet;
    public static RgbPicker rgbcvet2;
    /**
     * Holds the target path. Each fs branch pre-fills it, and its OK command passes the edited
     * text to a saver as typed.
     */
    public static TextBox saveForm=new TextBox("Путь","",512,TextField.ANY);
    public static Image cur3Img;
    public static Image cur2Img;
    public static List flist=new List("Фигуры",Choice.IMPLICIT);
    public static List strokew=new List("Толщина",Choice.IMPLICIT);
    public static TextBox formText=new TextBox("Ввод текста","",512,TextField.ANY);
    public static List fs=new List("ФС телефона",Choice.IMPLICIT);
    /**
     * When true, JsrFileSaver does the saving; when false, PlainFileSaver does. startApp sets it
     * false, and every fs selection sets it true.
     */
    public boolean jsr75;
    /**
     * NUMERIC with a maximum size of 2, so an entry can run from "-9" to "99".
     */
    public static TextBox stwBox=new TextBox("Толщина",null,2,TextField.NUMERIC);
    /**
     * Read in startApp from the TSleep and BSleep application properties; getAppProperty yields
     * null when the descriptor lacks the key.
     */
    public static String Tslp;
    public static String Bslp;
    
    public Main() {
        midlet=this;
    }
    
    public void startApp() {
        try{
            // If loading fails, the exception is swallowed and any image not yet loaded stays
            // null. List.append accepts a null image, so the lists are still built with text-only
            // entries.
            cur3Img=Image.createImage("/cur3.png");
            cur2Img=Image.createImage("/cur2.png");
        }catch(Exception e){
            
        }
        jsr75=false;
        
        Tslp=this.getAppProperty("TSleep");
        Bslp=this.getAppProperty("BSleep");
        
        // commandAction tells commands apart only by priority, so on every screen Back must keep
        // priority 1 and OK priority 2.
        saveForm.addCommand(new Command("Назад",Command.BACK,1));
        saveForm.addCommand(new Command("ОК",Command.SCREEN,2));
        saveForm.setCommandListener(this);
        
        // The order of these entries must match the index checks in commandAction, where each
        // index pre-fills a different path.
        fs.append("Memory Stick",cur2Img);
        fs.append("e:/other/",cur2Img);
        fs.append("SE",cur2Img);
        fs.append("Nokia",cur2Img);
        fs.append("SE+patch",cur2Img);
        fs.addCommand(new Command("Назад",Command.BACK,1));
        fs.setCommandListener(this);
        
        // Entries are matched by index in commandAction, and each index maps to a non-contiguous
        // drawState (0, 2, 4, ... 32). Adding or reordering items needs the matching branch
        // there.
        flist.append("Линия",cur3Img);
        flist.append("Солнце линиями",cur3Img);
        flist.append("Кривая линия",cur3Img);
        flist.append("Квадрат",cur3Img);
        flist.append("Заливка",cur3Img);
        flist.append("Текст",cur3Img);
        flist.append("Короб",cur3Img);
        flist.append("Круг",cur3Img);
        flist.append("Эллипс",cur3Img);
        flist.append("Круглый квадрат",cur3Img);
        flist.append("Круглый короб",cur3Img);
        flist.append("Квадрат с обводкой",cur3Img);
        flist.append("Заливка с обводкой",cur3Img);
        flist.append("Круг с обводкой",cur3Img);
        flist.append("Круглый квадрат с обводкой",cur3Img);
        flist.append("Точка",cur3Img);
        flist.addCommand(new Command("Назад",Command.BACK,1));
        flist.setCommandListener(this);
        
        stwBox.addCommand(new Command("Назад",Command.BACK,1));
        stwBox.addCommand(new Command("ОК",Command.SCREEN,2));
        stwBox.setCommandListener(this);
        
        formText.addCommand(new Command("Назад",Command.BACK,1));
        // Declared with type BACK, but its priority of 2 makes commandAction treat it as OK.
        formText.addCommand(new Command("ОК",Command.BACK,2));
        formText.setCommandListener(this);
        
        // RgbPicker's constructor starts its key thread at once, so that loop runs from here on,
        // even while another screen is shown.
        cnvSVGeditor=new ColorSelection();
        rgbcvet=new RgbPickerCanvas();
        rgbcvet2=new RgbPicker();
        ds=Display.getDisplay(this);
        ds.setCurrent(cnvSVGeditor);
        
        
        
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
        // Ends the MIDlet whether or not unconditional is set.
        notifyDestroyed();
    }
    
    public void commandAction(Command c, Displayable d){
        // The blocks below are separate ifs rather than else-ifs, and each one re-reads the
        // current screen before testing the priority.
        int pr=c.getPriority();
        if(ds.getCurrent().equals(formText)){
            if(pr==1){
                ds.setCurrent(cnvSVGeditor);
            }
            if(pr==2){
                // textContent must be set before appendText, which reads it and writes it escaped
                // at startX, startY. The same string is then drawn onto bufferGraphics in the pen
                // colour, with its top-left corner at that point, so the screen and the file gain
                // the text together.
                cnvSVGeditor.textContent=formText.getString();
                SvgWriter.appendText();
                cnvSVGeditor.bufferGraphics.setColor(cnvSVGeditor.penRed,cnvSVGeditor.penGreen,cnvSVGeditor.penBlue);
                cnvSVGeditor.bufferGraphics.drawString(cnvSVGeditor.textContent,cnvSVGeditor.startX,cnvSVGeditor.startY,Graphics.TOP|Graphics.LEFT);
                ds.setCurrent(cnvSVGeditor);
            }
        }
        if(ds.getCurrent().equals(saveForm)){
            if(pr==1)ds.setCurrent(fs);
            if(pr==2){
                // Within this class, saveForm is shown only from the fs branches, and each of them
                // sets jsr75 true first.
                if(!jsr75){
                    // The closing tag goes only into the saved string and svgContent stays open,
                    // so later shapes still append to it and a second save writes the tag again
                    // after them.
                    PlainFileSaver.save(saveForm.getString(),new StringBuffer().append(cnvSVGeditor.svgContent).append("</svg>").toString());
                    ds.setCurrent(cnvSVGeditor);
                }else{
                    JsrFileSaver.save(saveForm.getString(),new StringBuffer().append(cnvSVGeditor.svgContent).append("</svg>").toString());
                    ds.setCurrent(cnvSVGeditor);
                }
            }
        }
        if(ds.getCurrent().equals(fs)){
            if(pr==1){
                ds.setCurrent(cnvSVGeditor);
            }
            if(pr==0){
                // Indices 0 to 3 pre-fill a folder ending in "/.svg", which leaves the name to be
                // typed before the extension; index 4 pre-fills a complete file name.
                if(fs.getSelectedIndex()==0){
                    jsr75=true;
                    saveForm.setString("e:/MSSEMC/Media files/.svg");
                    ds.setCurrent(saveForm);
                }
                if(fs.getSelectedIndex()==1){
                    jsr75=true;
                    saveForm.setString("e:/other/.svg");
                    ds.setCurrent(saveForm);
                }
                if(fs.getSelectedIndex()==2){
                    jsr75=true;
                    saveForm.setString("c:/other/.svg");
                    ds.setCurrent(saveForm);
                }
                if(fs.getSelectedIndex()==3){
                    jsr75=true;
                    saveForm.setString("c:/predefgallery/predefgrafics/.svg");
                    ds.setCurrent(saveForm);
                }
                if(fs.getSelectedIndex()==4){
                    jsr75=true;
                    saveForm.setString("c:/other/image/svg.svg");
                    ds.setCurrent(saveForm);
                }
            }
        }
        if(ds.getCurrent().equals(flist)){
            if(pr==1){
                ds.setCurrent(cnvSVGeditor);
            }
            if(pr==0){
                // An index outside 0 to 15 leaves drawState unchanged and the list on screen,
                // though the preview flag below is still cleared.
                if(flist.getSelectedIndex()==0){
                    cnvSVGeditor.drawState=0;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==1){
                    cnvSVGeditor.drawState=2;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==2){
                    cnvSVGeditor.drawState=4;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==3){
                    cnvSVGeditor.drawState=6;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==4){
                    cnvSVGeditor.drawState=8;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==5){
                    cnvSVGeditor.drawState=10;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==6){
                    cnvSVGeditor.drawState=11;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==7){
                    cnvSVGeditor.drawState=13;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==8){
                    cnvSVGeditor.drawState=15;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==9){
                    cnvSVGeditor.drawState=17;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==10){
                    cnvSVGeditor.drawState=19;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==11){
                    cnvSVGeditor.drawState=21;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==12){
                    cnvSVGeditor.drawState=24;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==13){
                    cnvSVGeditor.drawState=26;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==14){
                    cnvSVGeditor.drawState=29;
                    ds.setCurrent(cnvSVGeditor);
                }
                if(flist.getSelectedIndex()==15){
                    cnvSVGeditor.drawState=32;
                    ds.setCurrent(cnvSVGeditor);
                }
                // Clearing linePreviewActive after any selection ends the dotted preview line that
                // the fan and the curve leave on.
                cnvSVGeditor.linePreviewActive=false;
            }
        }
        if(ds.getCurrent().equals(stwBox)){
            if(pr==1){
                ds.setCurrent(cnvSVGeditor);
            }
            if(pr==2){
                // An empty box keeps the current width. The NUMERIC constraint keeps the text to
                // digits, and an optional leading minus sign passes through.
                try{
                    cnvSVGeditor.strokeWidth=Integer.parseInt(stwBox.getString());
                }catch(NumberFormatException e){}
                ds.setCurrent(cnvSVGeditor);
            }
        }
    }
}
