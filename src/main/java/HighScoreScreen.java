/*
 * Keeps a five-entry local best-times table and a win counter in RMS record stores, and drives the
 * LCDUI forms for viewing online scores and submitting the player's details. The constructor loads
 * both stores, writing defaults on first run, and splits the table string on its delimiter
 * characters into names, times and saved player details. showScreen builds the form for a screen
 * number and stores that number in screen, so commandAction can route OK and Cancel. fetchScores
 * reads the server reply over HTTP and parseScores fills topScores before showing the results,
 * while recordWin inserts the latest time into the table, rewrites the stores and returns to the
 * main menu.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class HighScoreScreen implements CommandListener{
	
    private GameEngine engine;
    private Form form;
    
    private static RecordStore recordStore;  		

    //network
    private HttpConnection connection;
    
    private TextField nameField;
    private TextField emailField;
    private Command cancelCommand;
    private Command okCommand;
    
    private String[][] topScores;
	
	//load from file after starting screen	
	private String playerName;
	private String email;
    
	private String country;
    private String records=null;
    private int screen; //current screen
    
	String[] names = {"A", "B", "C", "D","E"};
	String[] ids = {"1", "2", "3", "4","5"};
	int[] times = {999,999,999,999, 999};
	int winCount=0;
    
	//screen numbers
	public static final int MENU_SCREEN = 0;
	public static final int HIGH_SCORES_SCREEN = 1;
	public static final int SCORECARD_SCREEN = 2;
	public static final int REGISTER_SCREEN = 3;
	public static final int ERROR_SCREEN = 4;

	HighScoreScreen(GameEngine engine) {
		// The "_wintime" store holds the win count as text; on first run "0" is stored and
		// winCount keeps its initial 0.
		records=readRecord("_wintime");
		if (records==null || records.equals(""))
			appendRecord("0","_wintime");
		else
			winCount=Integer.parseInt(records);
		records=readRecord("_MineSweeper");
		if (records==null || records.equals(""))
		{
			// Each name is followed by its time, with its own delimiter before and after the time,
			// so "A@999/" yields names[0]="A" and times[0]=999. The text after '%' holds the
			// player name up to '&', the email up to '$' and the country up to '+', all empty by
			// default.
			records="A@999/B*999~C^999(D)999!E#999%&$+";
			appendRecord(records,"_MineSweeper");
		}
		
		try {
			// Each field is cut at the first occurrence of its delimiter, so stored names must not
			// contain any of them. On any parse error the exception is printed and fields parsed
			// before it keep their new values while the rest keep their defaults.
			names[0]=records.substring(0,records.indexOf('@'));
			times[0]=Integer.parseInt(records.substring(records.indexOf('@')+1, records.indexOf('/')));
			names[1]=records.substring(records.indexOf('/')+1,records.indexOf('*'));
			times[1]=Integer.parseInt(records.substring(records.indexOf('*')+1, records.indexOf('~')));
			names[2]=records.substring(records.indexOf('~')+1,records.indexOf('^'));
			times[2]=Integer.parseInt(records.substring(records.indexOf('^')+1, records.indexOf('(')));
			names[3]=records.substring(records.indexOf('(')+1,records.indexOf(')'));
			times[3]=Integer.parseInt(records.substring(records.indexOf(')')+1, records.indexOf('!')));
			names[4]=records.substring(records.indexOf('!')+1,records.indexOf('#'));
			times[4]=Integer.parseInt(records.substring(records.indexOf('#')+1, records.indexOf('%')));
			playerName=records.substring(records.indexOf('%')+1, records.indexOf('&'));
			email=records.substring(records.indexOf('&')+1, records.indexOf('$'));
			country=records.substring(records.indexOf('$')+1, records.indexOf('+'));
			
			
        }catch(Exception e){System.out.println(e);}
        System.out.println(records);
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        okCommand = new Command("OK", Command.SCREEN, 1);
        this.engine = engine;
    }

    final void showScreen(int screen) {
        this.screen = screen;
        switch(screen) {
        case MENU_SCREEN:
            form = new Form("Global Scorecard");
            form.append("Please wait while retrieving online scores...");
            engine.midlet.display.setCurrent(form);
            // The wait form is shown before the task starts, so the user sees it while the network
            // work runs on another thread.
            new BackgroundTask(this).start();
            break;

        case HIGH_SCORES_SCREEN:
        	
            form = new Form("Global Scorecard");
            form.addCommand(cancelCommand);
            form.append("Top 10 scores\n");
            form.append(",name,Country,win times\n");
            
            if(topScores != null){
                // Only the first 10 of the 11 allocated rows are shown.
                for(int i=0; i<10; i++){
                    // Empty rows, and rows holding the text "null", hit the empty statement and
                    // are skipped.
                    if(topScores[i][0]==null||topScores[i][0].length()==0||topScores[i][0].equals("null"));
                    else
                    	{
                    	form.append((i+1) + ". " + topScores[i][0] + " - " + topScores[i][1] + "\n");
                    	}
                }
            }

            engine.midlet.display.setCurrent(form);
            break;

        case SCORECARD_SCREEN:
        	System.out.println(1111);
            form = new Form("Submit Score");
            nameField = new TextField("Your name:","",15, TextField.ANY);
            emailField=new TextField("Email:","",30,TextField.ANY);

            nameField.setString(playerName);
            emailField.setString(email);
            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.append(nameField);
            form.append(emailField);
            engine.midlet.display.setCurrent(form);
            break;
        case REGISTER_SCREEN:
            form = new Form("Submit Score");
            nameField = new TextField("Your name:","",15, TextField.ANY);
            emailField=new TextField("Email:","",30,TextField.ANY);
            nameField.setString(playerName);
            emailField.setString(email);
            form.addCommand(okCommand);
            form.addCommand(cancelCommand);
            form.append(nameField);
            form.append(emailField);            
            engine.midlet.display.setCurrent(form);
            break;
        case ERROR_SCREEN:
            form = new Form("Error");
            form.append("Connection Failed\n");
            form.addCommand(cancelCommand);
            break;
       }
        if(form != null)
            form.setCommandListener(this);
    }

    public final void fetchScores(){
        try{
            // A fresh 11x2 table is made on each fetch, so stale rows from an earlier reply never
            // survive.
            topScores = new String[11][2];
	        String result="";

        	connection = (HttpConnection) Connector.open("http://www.scoreserver.example/backend/globalhighscore.asp?game=MineSweeper&series=M2&top=10");
	        InputStream istream = connection.openInputStream();
	        // getLength returns -1 when the server sends no length; the else branch then reads
	        // byte by byte until end of stream.
	        int contentlength = (int)connection.getLength();
	        connection.getResponseCode();
	        
	        if(contentlength > 0) {
	        	byte[] data = new byte[contentlength];
	        	istream.read(data) ;	
	        	// Each byte becomes one char with no charset decoding.
	        	for(int i=0;i <data.length;i++)result = result + (char)data[i]; 
	        }
	        else {
	        	for(int ch;(ch = istream.read())!=-1;) result = result + (char)ch;
	        }

	        System.out.println(result);
	        parseScores(result);
        }
        catch (Exception ex) {
        	// Any network or parse failure sends the user back to the main menu.
        	resumeGame();
            ex.printStackTrace();
        }finally{
            try{
            	// If Connector.open threw, connection is null here and the resulting exception is
            	// caught just below.
            	connection.close();
                connection = null;
                System.gc();
            }
            catch(Exception ex){ex.printStackTrace();}
        }
    }


    /**
     * Splits the reply on "~~" into alternating name and score cells, filling row by row; for
     * example "Bob~~120~~Ann~~95" gives row 0 = {Bob, 120} and row 1 = {Ann, 95}.
     */
    private void parseScores(String scores){
    	
    	try {
	        int index=0;
	    	int subindex=0;
	        topScores[0][0] ="";
	        // entries are separated by "~~": a name field followed by a score field
	        for(int i=0;i<scores.length();i++)
	        	if (scores.charAt(i)=='~' && scores.charAt(i+1)=='~'){
	        		if (subindex==1)
	        		{
	        			index++;
	        			subindex=0;
	        		}
	        		else subindex++;
	              // The next cell is reset to "" so the append below does not start from null.
	              topScores[index][subindex] ="";
	        	  // Skips the second '~' of the separator.
	        	  i++;
	        	}
		        else{
		            topScores[index][subindex] = topScores[index][subindex] + scores.charAt(i);
		        	
		        }
    	}catch(Exception e){e.printStackTrace();}    
        // Runs even after a parse error, so the high-score form always appears.
        showScreen(HIGH_SCORES_SCREEN);
    }

    public final void commandAction(Command cmd, Displayable d) {
        if(cmd == okCommand) {
            switch(screen) {
            case SCORECARD_SCREEN:
            	playerName=nameField.getString();
            	email=emailField.getString();
            	// recordWin already calls resumeGame, so the menu is shown before the submission
            	// request below is sent.
            	recordWin();
                try{
                    // Spaces in the name become underscores; email and country go into the query
                    // string unchanged.
                    connection = (HttpConnection)Connector.open("http://www.scoreserver.example/backend/scoresubmission.asp?game=MineSweeper" + "&name=" + playerName.replace(' ', '_') + "&score=" + winCount + "&series=" + "M2" + "&email=" + email + "&country=" +country);
                    // Asking for the response code makes the request go out; the code itself is
                    // ignored.
                    connection.getResponseCode();
                    resumeGame();
                }catch(Exception ex) {
                    ex.printStackTrace();
                    showScreen(ERROR_SCREEN);
                }
                break;

            case REGISTER_SCREEN:
            	playerName=nameField.getString();
            	email=emailField.getString();
            	recordWin();
                break;
            } //end-switch cmd-ok
        } //end-if cmd-ok
        else if(cmd == cancelCommand) {
            switch(screen) {
            case MENU_SCREEN:
            case HIGH_SCORES_SCREEN:
            case REGISTER_SCREEN:
            case ERROR_SCREEN:
            case 5:
            case 6:
            	resumeGame();
                break;
            case SCORECARD_SCREEN:
            	// Cancel on the scorecard still saves the result locally before leaving.
            	recordWin();
            	resumeGame();
            	break;
            } //end-switch cmd-cancel
        } //end-else cmd-cancel
    } //end, commandAction()

    private void resumeGame(){
        engine.showMainMenu();
        engine.midlet.startApp();
    }

	/**
	 * Reads record 1 of the named store as a writeUTF string, creating the store if missing.
	 * Returns null when the store is empty or the read fails.
	 */
	private String readRecord(String recordStoreName) {
		String recordValue = null;
		try {
			// Open a record store with given name
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
            //The record is retrieved back from the RMS
			if(recordStore.getNumRecords() != 0) {
				byte[] record = recordStore.getRecord(1);
				if(record != null) {
					try {
				        ByteArrayInputStream bais = new ByteArrayInputStream(record);
				        DataInputStream dis = new DataInputStream(bais);
				        recordValue = dis.readUTF(); // The value is read and returned
				        dis.close();
					}catch (IOException e) {
					}
				}
			}
		}
		catch (RecordStoreException rse) {
			System.out.println(rse);
		}
		// Closes the shared static handle even on failure, so the next open starts clean.
		closeStore();
		return recordValue; //Defaults to null if nothing found.
	}
    
	 /**
	  * recordStore is static, so every instance shares one handle; it is nulled after closing so a
	  * later closeStore does nothing.
	  */
	 private static void closeStore() {
		 if(recordStore != null) { 
			 try {
					recordStore.closeRecordStore();
				}
			catch (RecordStoreException rse) {}
				recordStore = null;
		 }
	 }

	/******************************************************************************************
	 * This method is used to add record to the store requested.
	 *    recordVal      Game value to write to store
	 *    recordStoreName Record store to add to
	 *
	 ******************************************************************************************/
	private void appendRecord(String recordVal,String recordStoreName) {
		ByteArrayOutputStream baos = null;
   		DataOutputStream dos = null;
   		byte[] record = null;
		
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);				
		try {
			try {
				dos.writeUTF(recordVal);
    			record = baos.toByteArray();
    			dos.close();
			}
			catch(IOException e) {
				throw new RecordStoreException();
			}
			// The constructor appends only to an empty store, so this record gets ID 1, the one
			// readRecord and updateRecord use.
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.addRecord(record, 0, record.length);
		}
		catch (RecordStoreException rse) {
			closeStore();
			System.out.println(rse);
		}	
	} 
	

    
	 /**
	  * Inserts the new time into the ascending table by carrying the displaced entry down.
	  * Example: times {50,80,999,999,999} and a time of 60: slot 1 becomes 60, 80 moves to slot 2,
	  * the displaced 999 is carried on, and since 999 is not greater than 999 it is dropped at the
	  * end.
	  */
	 final void recordWin() {
	  	//winner's name automaticlly go to high score list
	  	int temp=engine.frames/25;
	  	boolean changed=false;
	  	String tempName=playerName;
	    for (int i=0;i<5;i++){
	  		// Strict comparison means an equal time does not push out an existing entry.
	  		if (times[i]>temp){
	  			changed=true;
	  			
	  			int temp2=times[i];
	  			times[i]=temp;
	  			temp=temp2;
	  			
	  			String temp3=names[i];
	  			names[i]=tempName;
	  			tempName=temp3;
	  			
	  		}
	   	}
	    if (changed) {
	    	// Rebuilds the string in the delimiter order the constructor parses.
	    	records=names[0]+'@'+times[0]+'/'+names[1]+'*'+times[1]+'~'+names[2]+'^'+times[2]+'('+names[3]+')'+times[3]+'!'+names[4]+'#'+times[4]+'%'+playerName+'&'+email+'$'+country+'+';
	    	updateRecord(records,"_MineSweeper");
	    }
	    // Also runs when nothing changed, rewriting the last loaded or built string.
	    updateRecord(records,"_MineSweeper");
	  	updateRecord(winCount+"","_wintime");  
	    // Returns to the main menu, so callers that call resumeGame again repeat it.
	    resumeGame();
	}	
	
	/**
	 * Overwrites record 1, which must already exist; the constructor makes sure it does. Errors
	 * are swallowed, leaving the old value in place.
	 */
	private void updateRecord(String recordVal,String recordStoreName) {
		ByteArrayOutputStream baos = null;
    	DataOutputStream dos = null;
   		byte[] record = null;
    		
   		try {
    		try {
    			
				baos = new ByteArrayOutputStream();
    			dos = new DataOutputStream(baos);
    			dos.writeUTF(recordVal);    					
    			record = baos.toByteArray();
    			dos.close();
			}	catch(IOException e) {
				throw new RecordStoreException();
			}
			recordStore = RecordStore.openRecordStore(recordStoreName, true);
			recordStore.setRecord(1, record, 0, record.length);
    		closeStore();
    	}
    	catch (RecordStoreException rse) {
    	}	
	}

}
