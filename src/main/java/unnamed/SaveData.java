/*
 * Persists the player name, a bit mask of unlocked characters and five best scores as decimal-text
 * records in BB_RecordStore, and a tournament in BB_TournamentRecordStore. Each save deletes and
 * recreates its store, so the new records get IDs from 1 in write order, which is exactly the
 * order the loads read them back. State lives in static fields, and the setters write through to
 * storage at once. A loaded tournament is deleted after reading, so it can be resumed only once
 * unless it is saved again.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class SaveData {
	
	//unlocked babes are stored as bit-flags in unlockMask.
	//the defaults, as reset sets them, stay when load can't read the store:
	private static String playerName = "NAME";
	private static int unlockMask = 3;
	/**
	 * Holds one entry per alley, stored as records 3 to 7.
	 */
	private static int[] bestScores = new int[5];
	
	public SaveData() { }
	
	public static void save() {
		//delete the store if it exists; otherwise this is the first run:
		if (storeExists()) {
			try { //delete it!:
				RecordStore.deleteRecordStore("BB_RecordStore");
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			// reset also deletes any tournament store, and it overwrites values set before the
			// first save, such as a name passed to setName.
			reset(); //start from the default values.
		}
		
		//start recording our save data:
		RecordStore data = null;
		// If an addRecord fails, the store keeps only the records written so far, and a later load
		// stops at the first missing ID.
		try {
			// Record 1 is the name, record 2 the mask and records 3 to 7 the scores; getBytes uses
			// the platform default encoding.
			data =
				RecordStore.openRecordStore("BB_RecordStore", true);
			
			data.addRecord(playerName.getBytes(), 0, 
					playerName.getBytes().length);
			
			data.addRecord(Integer.toString(unlockMask).getBytes(), 0,
					Integer.toString(unlockMask).getBytes().length);
			
			for (int i = 0; i < bestScores.length; ++i) {
				data.addRecord(Integer.toString(bestScores[i]).getBytes(), 0, 
						Integer.toString(bestScores[i]).getBytes().length);
			}
		} catch (RecordStoreFullException exc) {
			exc.printStackTrace();
		} catch (RecordStoreNotFoundException exc) {
			exc.printStackTrace();
		} catch (RecordStoreException exc) {
			exc.printStackTrace();
		} finally {
			close(data);
		}
	}
	public static void load() {
		//check if there are any saved track-records:
		if (storeExists()) {
			RecordStore data = null;
			try { //it seems so; let's get 'em:
		        data =
		                RecordStore.openRecordStore("BB_RecordStore", true);
		        
		        // Fields are assigned one at a time, so an exception midway keeps the values
		        // already read and leaves the rest as they were.
		        playerName = new String(data.getRecord(1));
		        unlockMask = Integer.parseInt(new String(data.getRecord(2)));
		        for (int i = 0; i < bestScores.length; ++i) {
		            bestScores[i] = 
			            Integer.parseInt(new String(data.getRecord(i + 3)));
		        }
		    } catch(NumberFormatException exc) {
		    	exc.printStackTrace();
		    } catch(RecordStoreFullException exc) {
		    	exc.printStackTrace();
		    } catch(RecordStoreNotFoundException exc) {
		    	exc.printStackTrace();
		    } catch(RecordStoreNotOpenException exc) {
		    	exc.printStackTrace();
		    } catch(InvalidRecordIDException exc) {
		    	exc.printStackTrace();
		    } catch(RecordStoreException exc) {
		    	exc.printStackTrace();
		    } finally {
		    	close(data);
		    }
		} else {
			save(); //no store yet: create one with the default values.
		}
	}
	private static boolean storeExists() {
		// listRecordStores returns null when the MIDlet suite owns no stores, hence the check.
		String[] recordstores = RecordStore.listRecordStores();
		if (recordstores == null)
			return false;
		
		for (int i = 0; i < recordstores.length; ++i) {
			if (recordstores[i].equals("BB_RecordStore"))
				return true;
		}
		
		return false;
	}
	public static void reset() {
		playerName = "NAME";
		unlockMask = 3;  //unlocks the first 2 babes
		for (int i = 0; i < bestScores.length; ++i)
			bestScores[i] = 0;
		deleteTournament();
	}
	
	public static boolean isUnlocked(int babeIndex) {
		// Bit test: with the default mask 3 (binary 11), index 1 gives flag 2 and counts as
		// unlocked, while index 2 gives flag 4 and does not.
		final int flag = 1 << babeIndex;
		if ((flag & unlockMask) == flag)
			return true;
		return false;
	}
	public static void unlock(int babeIndex) {
		int flag = 0;

		if (babeIndex == 2) flag = 2;
		else if (babeIndex == 3) flag = 3;
		else if (babeIndex == 4) flag = 4;
		flag = 1 << flag;
			
		// Sets the bit and writes everything to storage immediately.
		unlockMask |= flag;
		save();
	}
	public static void setName(String str) {
		playerName = str;
		save();
	}
	public static String getName() {
		return playerName;
	}
	
	/** The selected alley **/
	public static int getBestScore(int selectedAlley) {
		return bestScores[selectedAlley];
	}
	public static void setBestScore(int selectedAlley, int nScore) {
		// Stored values never exceed 4, and only a value higher than the stored one changes it and
		// triggers a save. For example, with 2 stored, a new 7 becomes 4 and is saved, while a new
		// 1 is ignored.
		if (nScore > 4) nScore = 4;
		if (bestScores[selectedAlley] < nScore) {
			bestScores[selectedAlley] = nScore;
			save();
		}
	}
	
	public static boolean tournamentExists() {
		// Same null-or-scan lookup as storeExists, but for the tournament store name.
		String[] recordstores = RecordStore.listRecordStores();
		if (recordstores == null)
			return false;
		
		for (int i = 0; i < recordstores.length; ++i) {
			if (recordstores[i].equals("BB_TournamentRecordStore"))
				return true;
		}
		
		return false;
	}
	public static void saveTournament(TournamentRecord tRecord) {
		// Deleting first makes the new records start at ID 1, matching the IDs loadTournament
		// reads.
		deleteTournament();
		RecordStore data = null;
		try {
			data = 
				RecordStore.openRecordStore("BB_TournamentRecordStore", true);
			
			// Record 1 is the name, records 2 to 7 are rounds one to six, record 8 is roundIndex
			// and record 9 is finalScore.
			data.addRecord(
					tRecord.playerName.getBytes(), 0, 
					tRecord.playerName.getBytes().length);
			
			data.addRecord(
					Integer.toString(tRecord.roundOne).getBytes(), 0, 
					Integer.toString(tRecord.roundOne).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.roundTwo).getBytes(), 0, 
					Integer.toString(tRecord.roundTwo).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.roundThree).getBytes(), 0, 
					Integer.toString(tRecord.roundThree).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.roundFour).getBytes(), 0, 
					Integer.toString(tRecord.roundFour).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.roundFive).getBytes(), 0, 
					Integer.toString(tRecord.roundFive).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.roundSix).getBytes(), 0, 
					Integer.toString(tRecord.roundSix).getBytes().length);
			
			data.addRecord(
					Integer.toString(tRecord.roundIndex).getBytes(), 0, 
					Integer.toString(tRecord.roundIndex).getBytes().length);
			data.addRecord(
					Integer.toString(tRecord.finalScore).getBytes(), 0, 
					Integer.toString(tRecord.finalScore).getBytes().length);
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			close(data);
		}
	}
	/** The TournamentRecord to store it into. **/
	public static void loadTournament(TournamentRecord tRecord) {
		RecordStore data = null;
		try { //let's try and get 'em:
	        // Opening with create set to true means a missing store is created empty. getRecord(1)
	        // then throws InvalidRecordIDException, tRecord stays unchanged and the empty store is
	        // deleted below.
	        data =
	                RecordStore.openRecordStore("BB_TournamentRecordStore", true);
	        
	        tRecord.playerName = new String(data.getRecord(1));
	        
	        tRecord.roundOne = Integer.parseInt(new String(data.getRecord(2)));
	        tRecord.roundTwo = Integer.parseInt(new String(data.getRecord(3)));
	        tRecord.roundThree = Integer.parseInt(new String(data.getRecord(4)));
	        tRecord.roundFour = Integer.parseInt(new String(data.getRecord(5)));
	        tRecord.roundFive = Integer.parseInt(new String(data.getRecord(6)));
	        tRecord.roundSix = Integer.parseInt(new String(data.getRecord(7)));
	        
	        tRecord.roundIndex = Integer.parseInt(new String(data.getRecord(8)));
	        tRecord.finalScore = Integer.parseInt(new String(data.getRecord(9)));
	    } catch (NumberFormatException exc) {
	    	exc.printStackTrace();
	    } catch (RecordStoreFullException exc) {
	    	exc.printStackTrace();
	    } catch (RecordStoreNotFoundException exc) {
	    	exc.printStackTrace();
	    } catch (RecordStoreNotOpenException exc) {
	    	exc.printStackTrace();
	    } catch (InvalidRecordIDException exc) {
	    	exc.printStackTrace();
	    } catch (RecordStoreException exc) {
	    	exc.printStackTrace();
	    } finally {
	    	close(data);
	    }
	    // Runs after close on every path, including failures, so each saved tournament can be
	    // loaded at most once.
	    deleteTournament();
	}
	/** Called in finally, so a record that fails leaves no store open: an open one can't be deleted. **/
	private static void close(RecordStore data) {
		if (data == null)
			return;
		try {
			data.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	public static void deleteTournament() {
		// Checking first avoids the RecordStoreNotFoundException that deleting a missing store
		// would raise.
		if (tournamentExists()) {
			try {
				RecordStore.deleteRecordStore("BB_TournamentRecordStore");
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}
}
