/*
 * Sets up the app: records itself in instance, and on first construction creates the splash canvas
 * and shows it. Its lifecycle callbacks do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    public static Main instance;
    public static SplashScreen canvas = null;

    public Main(){
    	instance = this;
    	if (canvas == null){
    		canvas = new SplashScreen();

    		Display.getDisplay(this).setCurrent(canvas);

    	}
    	if(exitRequested()) {
    		notifyDestroyed();
    	}
    	
    }
    
    private static boolean exitRequested(){
		return false;
    	
    }
    protected void destroyApp(boolean arg0) {
		
    }

    protected void pauseApp() {
	   
    }

    protected void startApp() {
    }
}
