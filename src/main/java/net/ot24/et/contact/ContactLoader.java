/*
 * Reads the device's phone contacts in the background into one shared static list. It then answers
 * lookups, keypad and pinyin matching, friend filtering, sync payloads and contact photos from
 * that list. startLoad marks the state as loading, replaces the index maps and runs
 * LoadContactTask. That task normalizes each number, builds the name's pinyin and digit keys,
 * sorts by pinyin, and then flags friends and fills the letter indexes. onPostExecute marks the
 * load finished and calls both listeners. Photos use a URI cache, each view's latest request and
 * one worker thread; a main-thread handler sets a bitmap only if the view still wants that URI.
 */
package net.ot24.et.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ot24.et.Et;
import net.ot24.et.entity.Friend;
import net.ot24.et.etinterface.EtContact;
import net.ot24.et.log.EtFileLog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.MD5;
import net.ot24.et.utils.PinyinUtil;
import cc.freecall.ipcall.util.Strings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance; the package-private constructor keeps other packages
 * from creating more instances.
 */
public final class ContactLoader implements EtContact {
	
	/**
	 * Holds contacts in pinyin order once a load finishes. It is also the lock that the load,
	 * getModifyData, getContactMD5 and matcherNew take before changing or walking it.
	 */
	static final List<ContactEntity> mPhoneList = new ArrayList<ContactEntity>();
	/**
	 * The snapshot that getContacts refills; every caller gets this same list object, so a later
	 * getContacts call changes lists that earlier callers still hold.
	 */
	private static final List<ContactEntity> mContactList = new LinkedList<ContactEntity>();
     /**
      * Contacts whose isFriend flag was set during the load; getFriendList rebuilds it in place
      * and returns this same object.
      */
     private static final List<ContactEntity> firendList = Collections
               .synchronizedList(new ArrayList<ContactEntity>());
     
	/**
	 * Maps the number string exactly as the provider returned it, before digits-only
	 * normalization, to its contact id; a later row with the same raw number overwrites the
	 * earlier one.
	 */
	static Map<String ,Long> mapId = null;
	/**
	 * Set by the LoadContactTask constructor and used by the task for the contact query and pinyin
	 * conversion.
	 */
	Context ctx;
	Listener listener;
	
	//<字母索引,出现位置>
     Map<String, Integer> firstIndexer = null;
     //<字母索引,<名字索引,出现位置>>  
     Map<String, HashMap<String, List<Integer>>> secondIndexer = null;
     static HashMap<Long,List<ContactEntity>> contactMap;
	
	static ContactLoader instance;
	public static final int CONTACT_INIT = 0;	//初始状态
	public static final int CONTACT_LOAD = 1;	//正在加载
	public static final int CONTACT_FINISH = 2;	//加载完毕
	/**
	 * Goes from CONTACT_INIT to CONTACT_LOAD in startLoad and to CONTACT_FINISH in onPostExecute;
	 * a later startLoad moves it back to CONTACT_LOAD.
	 */
	int mLoadState = CONTACT_INIT;
     /**
      * True only while getContacts copies mPhoneList into mContactList.
      */
     private boolean refeshContactList = false;

	ContactLoader() {
	}
	
	/**
	 * Synchronized so that two threads calling this for the first time still create only one
	 * instance.
	 */
	public static synchronized ContactLoader getInstance() {
		if (instance == null) {
			instance = new ContactLoader();
		}
		return instance;
	}
	
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public int getLoadState() {
		return mLoadState;
	}
	
	/**
	 * Calls back only when the load has finished, so a call during loading does nothing.
	 */
	void notifyListener() {
		if (listener != null){
		   if (mLoadState == CONTACT_FINISH) {
		       listener.onContactLoaded();
		   }
		}
	}
	
	/**
	 * 加载系统联系人；正在加载时忽略
	 */
	public void startLoad(Context ctx) {
		// Passes -1 as the image argument, which the task only stores.
		startLoad(ctx, -1);
	}

	/**
	 * Refills the shared static list from mPhoneList on every call once loading has finished.
	 * Callers all receive the same instance. The flag makes startLoad and getFriendList stand
	 * aside while the copy runs.
	 */
	public List<ContactEntity> getContacts() {
	    if (mLoadState == CONTACT_FINISH) {
	    	refeshContactList = true;
	        mContactList.clear();
	        mContactList.addAll(mPhoneList);
	        refeshContactList = false;
	    }
	    return mContactList;
	} 

     /**
      * Refreshes the snapshot first and then keeps the entries whose isFriend is set. Before the
      * first load finishes, or while a copy is running, it returns the previous contents
      * unchanged, which are empty at first.
      */
     public List<ContactEntity> getFriendList() {
         getContacts();
         if (mLoadState == ContactLoader.CONTACT_FINISH && mContactList != null && !refeshContactList) {
             firendList.clear();
             for (ContactEntity con : mContactList) {
                 if (con.isFriend) {
                     firendList.add(con);
                 }
             }
         }
         return firendList;
     }
     
    public Map<String, Integer> getFirstIndexer() {
        return firstIndexer;
    }
    
    public static Map<String, Long> getMapId() {
		return mapId;
	}
    
    public Map<String, HashMap<String, List<Integer>>> getSecondIndexer() {
        return secondIndexer;
    }

	/**
	 * Synchronized so two callers cannot both pass the state check. It returns at once while a
	 * load or a getContacts copy is running.
	 */
	public synchronized void startLoad(Context ctx, int defultImg) {
	    
	    if(mLoadState == CONTACT_LOAD || refeshContactList) {
	    	return;
	    }
	  
	    // Set before the list is cleared so the finished-state checks in the readers return empty
	    // results instead of a half-built list.
	    mLoadState = CONTACT_LOAD;

	    initPhoneList();
	    
	    //初始化数据为默认数据
	    contactMap = new HashMap<Long, List<ContactEntity>>();
	    firstIndexer = new HashMap<String, Integer>();
	    secondIndexer = new HashMap<String, HashMap<String, List<Integer>>>();
	    mapId = new HashMap<String, Long>();
	    LoadContactTask task = new LoadContactTask(ctx,defultImg);
	    // AsyncTask runs doInBackground on a background thread and onPostExecute on the thread
	    // that delivers main-looper messages.
	    task.execute();
	}
	
   /**
    * Clears under the list's lock so a reader that holds the lock never sees the list change
    * mid-iteration; the task clears it again before filling it.
    */
   private void initPhoneList(){
        synchronized (mPhoneList) {
            mPhoneList.clear();
        }
    }

	   /**
	    * Splits space-separated syllables. "name" gets the first letter of each syllable, and
	    * "position" gets position[i] = position[i-1] + length of syllable i. For "zhang san" that
	    * gives name "zs" and positions [0, 3]. An empty input returns null. A double space leaves
	    * that slot's char and position at zero.
	    */
	   public static Map<String, Object> getNameFirst(String pinyinSpace){
	       Map<String, Object> fiMap=null;
	       if(pinyinSpace.equals("")){
	         return fiMap;
	     }
	       fiMap=new HashMap<String, Object>();
	       String [] nameArray=pinyinSpace.split(" ");
	       int [] position =new int[nameArray.length];
	       char [] ch=new char[nameArray.length];
	       for(int i=0;i<nameArray.length;i++){
	       if(nameArray[i].length()>0){
	           ch[i]=nameArray[i].charAt(0);
	           if(i==0){
	                position[i]=0;
			  }else{
	                position[i]=position[i-1]+nameArray[i].length();
	            }
	       }
	      }
	      String firstName=new String(ch);
	      fiMap.put("name", firstName);
	      fiMap.put("position", position);
	      return fiMap;
	  }
	
	
	void onLoadFinish() {
	    notifyListener();
	}
	
    /**
     * Orders contacts with String.compareTo on getPinYin, that is, by UTF-16 code unit; upper and
     * lower case sort apart.
     */
    static class PinYinSortComparator implements Comparator<Object> {
		@Override
		public int compare(Object lhs, Object rhs) {
			   ContactEntity left = (ContactEntity)lhs;
			   ContactEntity right = (ContactEntity)rhs;
			   return left.getPinYin().compareTo(right.getPinYin());
			}
		}

    
    /**
     * Null or empty pinyin gives "". Otherwise each character is looked up in letterMap.
     */
    private String mapingToDigit(String pinYin){
       if(pinYin == null || pinYin.length() == 0){
            return "";
        }
        // The split gives one element per character. Any character without a keypad entry becomes
        // a space, so the digit string stays as long as the pinyin. For example, "zhang san" gives
        // "94264 726".
        String [] arrayS = pinYin.split("");
        
        StringBuilder digit = new StringBuilder();
        for (int i = 0; i < arrayS.length; i++) {
             String s = letterMap.get(arrayS[i]);
             if (s != null) {
                 digit.append(s);
             } else {
                 digit.append(" ");
             }
        }
        return digit.toString();
    }

    /**
     * Keys are single-character strings. Both cases of each letter map to their keypad digit,
     * digits map to themselves, "+" maps to "0", and "*" and "#" stay as they are. The initializer
     * block below runs after this field is assigned, so the map exists before it is filled.
     */
    private Map<String, String> letterMap = new HashMap <String, String>();
    {
            letterMap.put("1", "1");letterMap.put("2", "2"); letterMap.put("a", "2");letterMap.put("b", "2");
            letterMap.put("c", "2");letterMap.put("A", "2"); letterMap.put("B", "2");letterMap.put("C", "2");
            letterMap.put("3", "3");letterMap.put("d", "3"); letterMap.put("e", "3");letterMap.put("f", "3");
            letterMap.put("D", "3");letterMap.put("E", "3"); letterMap.put("F", "3");letterMap.put("4", "4");
            letterMap.put("g", "4");letterMap.put("h", "4"); letterMap.put("i", "4");letterMap.put("G", "4");
            letterMap.put("H", "4");letterMap.put("I", "4"); letterMap.put("5", "5");letterMap.put("j", "5");
            letterMap.put("k", "5");letterMap.put("l", "5"); letterMap.put("J", "5");letterMap.put("K", "5");
            letterMap.put("L", "5");letterMap.put("6", "6"); letterMap.put("m", "6");letterMap.put("n", "6");
            letterMap.put("o", "6");letterMap.put("M", "6"); letterMap.put("N", "6");letterMap.put("O", "6");
            letterMap.put("7", "7");letterMap.put("p", "7"); letterMap.put("q", "7");letterMap.put("r", "7");
            letterMap.put("s", "7");letterMap.put("P", "7"); letterMap.put("Q", "7");letterMap.put("R", "7");
            letterMap.put("S", "7"); letterMap.put("8", "8");letterMap.put("t", "8");
            letterMap.put("u", "8");letterMap.put("v", "8");letterMap.put("T", "8");
            letterMap.put("U", "8");letterMap.put("V", "8");letterMap.put("9", "9");
            letterMap.put("w", "9");letterMap.put("x", "9");letterMap.put("y", "9");
            letterMap.put("z", "9");letterMap.put("W", "9");letterMap.put("X", "9");
            letterMap.put("Y", "9");letterMap.put("Z", "9"); letterMap.put("*", "*");
            letterMap.put("0", "0");letterMap.put("+", "0");   letterMap.put("#", "#");
    }

    
    /**
     * Called by notifyListener on the main thread once onPostExecute marks the load finished.
     */
    public interface Listener {
		void onContactLoaded();
	}

    /**
     * Collects the distinct normalized numbers into a JSON array; the order is the HashSet's, not
     * the list's. The array is empty until the load finishes.
     */
    public JSONArray getInitData() {
        HashSet<String> phoneSet = new HashSet<String>();
        JSONArray initArry = new JSONArray();

        if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
            Iterator<ContactEntity> iterator = mPhoneList.iterator();
            while (iterator.hasNext()) {
                ContactEntity contact = iterator.next();
                phoneSet.add(contact.getPhone());
            }
            Iterator<String> phoneIterator = phoneSet.iterator();
            while (phoneIterator.hasNext()) {
                String num = phoneIterator.next();
                initArry.put(num);
            }
        }
        return initArry;
    }
    
    /**
     * Builds one single-key object per distinct number, {number: name}. When two contacts share a
     * number, the one later in pinyin order wins: "An" and "Bo" both with 123 give {"123":"Bo"}.
     * An entry whose put throws a JSONException is left out.
     */
    public JSONArray getContactData() {
        HashMap<String, String> phoneMap = new HashMap<String, String>();
        JSONArray initArry = new JSONArray();

        if (mLoadState == CONTACT_FINISH && mPhoneList != null) {
            Iterator<ContactEntity> iterator = mPhoneList.iterator();
            while (iterator.hasNext()) {
                ContactEntity contact = iterator.next();
                phoneMap.put(contact.getPhone(), contact.getName());
            }
            Set<String> keys=phoneMap.keySet();
            Iterator<String> keysname = keys.iterator();
            
            while (keysname.hasNext()) {
                String key = keysname.next();
                  JSONObject ContactItem = new JSONObject();
                  try {
                    ContactItem.put(key, phoneMap.get(key));
                    initArry.put(ContactItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return initArry;
    }
    
    /**
     * result[0] lists current numbers missing from friendsNum, and result[1] lists friendsNum
     * entries missing now. For current {1, 2} and friendsNum [2, 3], the add array is [1] and the
     * delete array is [3]. Before the load finishes, both arrays are empty rather than null.
     */
    public JSONArray[] getModifyData(List<String> friendsNum) {
        JSONArray result[] = new JSONArray[2];
        
        JSONArray addArry = new JSONArray();
        JSONArray deleteArry = new JSONArray();

        HashSet<String> newSet = new HashSet<String>();
        HashSet<String> oldSet = new HashSet<String>();

        result[0] = addArry;
        result[1] = deleteArry;
        
        if (mLoadState == CONTACT_FINISH) {
        	
        	// Takes the list's lock while copying numbers so a load running on the task thread
        	// cannot clear the list during the loop.
        	synchronized (mPhoneList) {
        		for (ContactEntity contact : mPhoneList) {
	                newSet.add(contact.getPhone());
				}
			}
            // A number repeated in friendsNum and absent now is put into deleteArry once for each
            // repetition.
            for (String num : friendsNum) {
                oldSet.add(num);
                if (!newSet.contains(num)) {
                    deleteArry.put(num);
                }
            }
            
            //这里是同步的
            synchronized (newSet) {
                for (String num : newSet) {
                    if (!oldSet.contains(num)) {
                        addArry.put(num);
                    }
                }
			}
        }
        return result;
    }

    /**
     * Returns "" before the load finishes. Otherwise it concatenates the distinct numbers in
     * HashSet iteration order without separators and hashes the bytes from getBytes in the default
     * charset.
     */
    public String getContactMD5() {
        String info = "";
        if (mPhoneList == null || mLoadState != CONTACT_FINISH) {
            return info;
        }

        HashSet<String> phoneSet = new HashSet<String>();
        
        synchronized (mPhoneList) {
        	for (ContactEntity contact : mPhoneList) {
                phoneSet.add(contact.getPhone());
			}
		}

        Iterator<String> iterator = phoneSet.iterator();
        while (iterator.hasNext()) {
            String num = iterator.next();
            info += num;
        }
        return MD5.getMD5(info.getBytes());
    }

    /**
     * Does a linear scan and returns the first match in pinyin order. phone must be in the
     * normalized form (digits with an optional leading '+'), and a null phone throws. Returns ""
     * when nothing matches or before the load finishes.
     */
    public String getNameByPhone(String phone) {
        String name = "";
        if (mLoadState != CONTACT_FINISH || mPhoneList == null) {
            return name;
        }
        Iterator<ContactEntity> iterator = mPhoneList.iterator();
        while (iterator.hasNext()) {
            ContactEntity contact = iterator.next();
            if (phone.equals(contact.getPhone())) {
                name = contact.getName();
                break;
            }
        }
        return name;
    }
    
    /**
     * Works like getNameByPhone but returns the entity, or null when there is no match or the load
     * is unfinished.
     */
    public ContactEntity getContactEntityByPhone(String phone) {
        ContactEntity contactItem = null;
        if (mLoadState != CONTACT_FINISH || mPhoneList == null) {
            return contactItem;
        }
        Iterator<ContactEntity> iterator = mPhoneList.iterator();
        while (iterator.hasNext()) {
        	ContactEntity contact = iterator.next();
            if (phone.equals(contact.getPhone())) {
                contactItem = contact;
                break;
            }
        }
        return contactItem;
    }
    
    /**
     * Volatile so a stopLastMatcher call from another thread is seen by the running loop in
     * matcher.
     */
    volatile boolean needStopMatch = false;
    /**
     * Runs on the caller's thread. The flag is reset at entry, so a stop issued before the call
     * has no effect. A stop during the loop returns the matches found so far, unsorted. Otherwise
     * the result is sorted by ContactEntity's natural order.
     */
    public List<ContactEntity> matcher(String match) {
    	needStopMatch = false;
    	List<ContactEntity> list = new ArrayList<ContactEntity>();
    	if (mPhoneList == null || mPhoneList.isEmpty() || mLoadState != CONTACT_FINISH) {
    		return list;
    	}else{
    		for (ContactEntity contactItem : mPhoneList) {
    			if (needStopMatch) {
    				break;
    			}
    			if (contactItem.isMatcher(match)) {
    				list.add(contactItem);
    			}
			}
    		if (!needStopMatch) {
    			Collections.sort(list);
    		}
		}
    	return list;
    }
    
    public void stopLastMatcher() {
    	needStopMatch = true;
    }
    
    private ContactLoadListener loaderListener = null;
    /**
     * Keeps only the latest listener. If the load has already finished, it calls back at once on
     * the caller's thread; otherwise onPostExecute calls it.
     */
    public void contactLoader(ContactLoadListener listener) {
        this.loaderListener = listener;
        if (mLoadState == CONTACT_FINISH) {
            loaderListener.ContactLoadComplete(getContacts());
        }
    }
    
    public interface ContactLoadListener {
        void ContactLoadComplete(List<ContactEntity> contactList);
    }

    /**
     * An inner class so it can fill the outer instance's index maps and set ctx.
     */
    class LoadContactTask extends
            AsyncTask<Void, Void, String> {
        int defultImg;
        public LoadContactTask(Context c,int defultImg) {
            ctx = c;
            this.defultImg = defultImg;
        }

        /**
         * Any exception is written to the file log and swallowed. onPostExecute still sets
         * CONTACT_FINISH, so a failed load looks finished, with whatever was read.
         */
        @Override
        public String doInBackground(Void... params) {
        	try {
				contactMap.clear();
				long dTime = System.currentTimeMillis();
				
				// The clear, the fill and the sort run under the mPhoneList lock, so getModifyData,
				// getContactMD5 and matcherNew, which take the same lock, never iterate a changing
				// list. The friend flags and indexes are set after the lock is released.
				synchronized (mPhoneList) {
					mPhoneList.clear();
					loaderContact();
					D.i("dTime11 end == "+(System.currentTimeMillis()-dTime));
				}
				
				// Runs outside the lock so the list is readable again while friend flags and
				// indexes are built.
				handlerFriendFlag();
				D.i("dTime11 end == "+(System.currentTimeMillis()-dTime));
			} catch (Exception e) {
				Et.FileLog.log(EtFileLog.FileLogType.AppInfo, D.getStackTraceElements(e.getStackTrace()));
			}
            return "";
        }

        /**
         * Each row supplies an id, a name and a number through ContactLookup's column indexes.
         * Only rows whose normalized number is non-empty become entities.
         */
        private void loaderContact(){
            Cursor cursor = null;
            try {
            	ContactLookup lookup = ContactLookup.create(ctx);
            	long dTime = System.currentTimeMillis();
            	cursor =lookup.queryAll();
            	D.i("dTime1333   =  "+ (System.currentTimeMillis()-dTime));
            	dTime = System.currentTimeMillis();
                if (cursor != null && cursor.getCount() > 0) {
                    do {
                    	try {
                    	String contactId = cursor.getString(lookup. indexId);
                    	String name = cursor.getString(lookup. indexName);
                    	String numbers = cursor.getString(lookup. indexNumber);
                    	String tempNumbers = handlerNumber(numbers);
                    	// A continue inside a do-while jumps to the condition, so moveToNext still
                    	// runs and the row is skipped.
                    	if (tempNumbers.length() == 0) {
                    		continue;
                    	}
                        ContactEntity contactItem = new ContactEntity();
                        // A non-numeric id throws here, and the inner catch skips just this row.
                        contactItem.setContactId(Long.parseLong(contactId));
                        contactItem.setPhone(tempNumbers);
                        contactItem.setContactUri(lookup.getPhotoUri(contactId));
                        setEntityName(contactItem, name);
                        mapId.put(numbers, Long.valueOf(contactId));
                        mPhoneList.add(contactItem);
                        
                    	} catch (Exception e) {
                    		// 这一行读取失败时跳过它，继续读取其余的行
                    	}
                    } while (cursor.moveToNext());
                    // Nulled after closing so the finally block does not close the cursor a second
                    // time.
                    cursor.close();
                    cursor = null;
                }
                
              	D.i("dTime133333   =  "+ (System.currentTimeMillis()-dTime));
                
            	// An exception outside the per-row catch jumps past this sort, so rows read before
            	// it stay in read order.
            	sortContact();
              	D.i("dTime13333333   =  "+ (System.currentTimeMillis()-dTime));
			} catch (Exception e) {
				// 读取失败时忽略，保留已读取的联系人
			} finally {
                if (cursor != null) {
                    cursor.close();
                }
			}
        }
        
       /**
        * Called while doInBackground holds the mPhoneList lock.
        */
       private void sortContact() {
			//排序
			PinYinSortComparator bc = new PinYinSortComparator();
			Collections.sort(mPhoneList,bc);
		}

		
        /**
         * Walks mPhoneList in sorted order, so each index is the contact's position in that list;
         * these are the values firstIndexer and secondIndexer store. getContacts does not copy
         * here, because mLoadState is still CONTACT_LOAD until onPostExecute.
         */
        private void handlerFriendFlag(){
            HashSet<String> friendset = getFriendSet();
            List<ContactEntity> contactlist = getContacts();
            if (contactlist != null) {
            	int index = 0;
                for (ContactEntity contact:mPhoneList) {
                	setNavigation(friendset,contact, index);
                	index++;
                }
            }
        }

        /**
         * Keeps only ASCII digits and restores a leading '+'. For example, "+86 138-0000" becomes
         * "+861380000". When Strings.notEmpty rejects the input, the result is "" and the row is
         * skipped.
         */
        private String handlerNumber(String number) {
            StringBuilder sb = new StringBuilder();
            if (Strings.notEmpty(number)) {
                char chars[] = number.toCharArray();
                for (char c : chars) {
                    if ('0' <= c && c <= '9') {
                        sb.append(c);
                    }
                }
                if(chars[0] == '+') sb.insert(0, '+');
            }
            return sb.toString();
        }

        private String handerNamePinyin(String name) {
            return PinyinUtil.toPinyin(ctx, name);
        }
        
        /**
         * An empty pinyin from PinyinUtil switches to the accent-stripped name, and isChinese
         * stays false. The entity receives the name, the full pinyin, the syllable initials and
         * the keypad-digit forms of both. A sort key is set only when handlerSortKey returns a
         * non-empty one.
         */
        private ContactEntity setEntityName(ContactEntity contactItem, String name) {
            String pinyin = handerNamePinyin(name);
            pinyin =checkPolyphones(name,pinyin);
            boolean isChinese=false;
            pinyin = pinyin.toLowerCase();
            
            name = name==null?"":name;
            if(pinyin.equals("")){ 
            	
            	// For example, "José Ño" becomes "Jose no" after getAZ and "jose no" after trim
            	// and lowercasing.
            	pinyin = getAZ(name).trim().toLowerCase();
            }else isChinese=true;
            
            Map<String,Object> map = getNameFirst(pinyin);
            String firsterOfPinYin = ""; 
            if(map==null){firsterOfPinYin="";}
            else{firsterOfPinYin = (String) map.get("name");}
            String mapingPinYin = mapingToDigit(pinyin);
            String mapingFirsterPinYin=mapingToDigit(firsterOfPinYin);
            contactItem.setNameAndPinyinAll(name, pinyin, firsterOfPinYin, mapingPinYin,mapingFirsterPinYin,isChinese);
            String sortKey = handlerSortKey(pinyin, name);
            if (Strings.notEmpty(sortKey)) {
                contactItem.setSortKey(sortKey);
            }
            return contactItem;
        }
       
        

		/**
		 * Starts with the pinyin's first letter, or "#" for empty pinyin. A name whose first char
		 * code is between 192 and 687 uses that char passed through getAZ, and a name starting
		 * with a digit uses "#". "Émile" gives "E". A char in that range that getAZ removes gives
		 * "", and the caller then leaves the sort key unset.
		 */
		private String handlerSortKey(String pinyin,String name){
            String sortKey;
            if(pinyin.equals("")){
                sortKey="#";
            }else{
            sortKey = pinyin.substring(0, 1);
            }
           if(name!=null&&name.length()>0){
            char namefirst = name.charAt(0);
            if(namefirst<=687&&namefirst>=192){
                sortKey = namefirst+"";
                sortKey=getAZ(sortKey);
            }else if(namefirst>='0'&&namefirst<='9'){
                sortKey = "#";
            }
          }
            if (Strings.notEmpty(sortKey)) {
                sortKey = sortKey.toUpperCase();
            }
			return sortKey;
		}
		
		/**
		 * Reads Friend rows whose isFriend matches 'true' and collects their phones. These are
		 * compared exactly with the normalized contact numbers in setNavigation.
		 */
		private HashSet<String> getFriendSet() {
		    long dTime = System.currentTimeMillis();
            List<Friend> friendlist = Et.DB.findAllByWhere(Friend.class,
                    "isFriend like 'true'");
            D.i("dTime14   =  "+ (System.currentTimeMillis()-dTime));
            HashSet<String> friendset = new HashSet<String>();
            for (Friend friend : friendlist) {
                friendset.add(friend.getPhone());
            }
            D.i("dTime1444   =  "+ (System.currentTimeMillis()-dTime));
            return friendset;
		}
		
	       /**
	        * Contacts arrive in ascending index order, so firstIndexer keeps each sort key's first
	        * position. The list is sorted by pinyin, not by sort key, so contacts with "#" or an
	        * accented initial need not sit together.
	        */
	       private void setNavigation(HashSet<String> friendset,ContactEntity contact, int index) {
	            String sortKey = contact.getSortKey();
	            
	            //目录的索引存储
	            Integer min = firstIndexer.get(sortKey);
	            if (min == null || index < min) {
	                firstIndexer.put(sortKey, index);
	            }

	            //如果是朋友，标示
	            if (friendset.contains(contact.getPhone())) {
	                contact.setFriend(true);
	            }
				
	            //二级列表存储
	            // Maps sort key to the name's first character to ascending contact indexes. A
	            // contact with an empty name adds no position here.
	            HashMap<String, List<Integer>> secondMap = secondIndexer.get(contact.getSortKey());
	            if (secondMap == null) {
	                secondMap = new HashMap<String, List<Integer>>();
	                secondIndexer.put(contact.getSortKey(), secondMap);
	            }
	            String name = contact.getName();
	            if (!Strings.isEmpty(name)) {
	                char[] chars = {name.charAt(0)};
	                String first = new String(chars);
	                List<Integer> positions = secondMap.get(first);
	                if (positions == null) {
	                    positions = new ArrayList<Integer>();
	                    secondMap.put(first, positions);
	                }
	                positions.add(index);
	            }
	        }
		
		/**
		 * Chooses by the name's first char and replaces the first match anywhere in the pinyin. If
		 * PinyinUtil gives "ceng fan" for a name starting with 曾, the result is "zeng fan". Each
		 * target is plain letters, so replaceFirst's regex matches it literally.
		 */
		private String checkPolyphones(String name, String pinyin) {
		    // 按姓氏纠正多音字的读音
            char fix;
            if (Strings.notEmpty(name)) {
                fix = name.charAt(0);
                switch (fix) {
                    case '乐': // 'le'
                        pinyin = pinyin.replaceFirst("le", "yue");
                        break;
                    case '乜': // 'mie'
                        pinyin = pinyin.replaceFirst("mie", "nie");
                        break;
                    case '仇': // 'chou'
                        pinyin = pinyin.replaceFirst("chou", "qiu");
                        break;
                    case '单': // 'dan'
                        pinyin = pinyin.replaceFirst("dan", "shan");
                        break;
                    case '召': // 'zhao'
                        pinyin = pinyin.replaceFirst("zhao", "shao");
                        break;
                    case '尉': // 'wei'
                        pinyin = pinyin.replaceFirst("wei", "yu");
                        break;
                    case '折': // 'zhe'
                        pinyin = pinyin.replaceFirst("zhe", "she");
                        break;
                    case '曾': // 'ceng'
                        pinyin = pinyin.replaceFirst("ceng", "zeng");
                        break;
                    case '朴': // 'po'
                        pinyin = pinyin.replaceFirst("po", "piao");
                        break;
                    case '查': // 'cha'
                        pinyin = pinyin.replaceFirst("cha", "zha");
                        break;
                    case '瞿': // 'ju'
                        pinyin = pinyin.replaceFirst("ju", "qu");
                        break;
                    case '缪': // 'mou'
                        pinyin = pinyin.replaceFirst("mou", "miao");
                        break;
                    case '解': // 'jie'
                        pinyin = pinyin.replaceFirst("jie", "xie");
                        break;
                    case '贲': // 'bi'
                        pinyin = pinyin.replaceFirst("bi", "ben");
                        break;
                    case '郇': // 'xun'
                        pinyin = pinyin.replaceFirst("xun", "huan");
                        break;
                    default:
                        break;
                }
            }
            return pinyin;
		}
		
		/**
		 * 将带音标的拉丁字母转换为英文字母，并去掉其他字符
		 */
		private String getAZ(String sortKey) {
			// Each accented class becomes one lowercase letter. The last pass drops everything
			// except ASCII letters, digits and spaces, so Han characters vanish and plain ASCII
			// capitals stay. For example, "Ærø" becomes "ar", because ø is in no class.
			return sortKey.replaceAll(
		            "[ÀÁÂÃÄÅÆàáâãäåĀāĂăĄą]", "a")
		            .replaceAll("[ÇçĆćĈĉ" +
		            		"ĊċČč]","c")
		            .replaceAll("[ĎďĐđ]", "d").replaceAll(
		                    "[ÈÉÊËèéêëĒēĔĕĖėĘęĚě]", "e").replaceAll(
		                    "[ĜĝĞğĠġĢģ]", "g").replaceAll(
		                    "[ĤĥĦħ]", "h")
		            .replaceAll(
		                    "[ÌÍÎÏìíîïĨĩĪīĬĭĮįİıĲĳ]",
		                    "i").replaceAll("[Ĵĵ]", "j")
		            .replaceAll("[Ķķĸ]", "k")
		            .replaceAll(
		                    "[ĹĺĻļĽľĿŀŁ]", "l")
		            .replaceAll("[ł]", "l")
		            .replaceAll(
		                    "[ÑñŃńŅņŇňŉŊŋ]",
		                    "n")
		            .replaceAll(
		                    "[ÒÓÔÕÖòóôõöŌōŎŏŐőŒœ]",
		                    "o").replaceAll("[ŔŕŖŗŘř]","r")
		            .replaceAll("[ŚśŜŝŞşŠš]",
		                    "s").replaceAll("[ŢţŤťŦŧ]", "t")
		            .replaceAll(
		                    "[ÙÚÛÜùúûüŨũŪūŬŭŮůŰűŲ" +
		                    "ų]", "u").replaceAll("[Ŵŵ]","w")
		            .replaceAll("[ÝŶŷŸ]", "y")
		            .replaceAll("[ŹźŻżŽž]", "z")
		            .replaceAll("[^A-Za-z0-9 ]", "");
		}

		/**
		 * Runs on the main thread. It reaches CONTACT_FINISH before the callbacks, so getContacts
		 * here copies the freshly sorted list into the snapshot.
		 */
		@Override
		public void onPostExecute(String result) {
			mLoadState = CONTACT_FINISH;
			if (!isCancelled()) {
				onLoadFinish();
			}
			if (loaderListener != null) {
	            loaderListener.ContactLoadComplete(getContacts());
	        }
		}
        
    }
    
    /**
     * 智能匹配结果回调
     */
    public interface MatcherListener {
        /**
         * Called on the matcher executor's thread, not the main thread.
         */
        void matcherComplete(List<ContactEntity> list);
    }
    
    /**
     * Created on first use; being single-threaded, it runs match requests one at a time in
     * submission order.
     */
    private ExecutorService single = null;

	/**
	 * 在后台线程异步匹配联系人，匹配完成后回调listener
	 */
    public void matcherNew(final String match, final MatcherListener listener) {
     if (single == null) {
         single = Executors.newSingleThreadExecutor();
     }
     // A request made before the load finishes, or with an empty list, yields no callback at all.
     // needStopMatch is not consulted on this path.
     single.execute(new Runnable() {
         @Override
         public void run() {
             if (mPhoneList != null && !mPhoneList.isEmpty()
                     && mLoadState == CONTACT_FINISH) {
                 List<ContactEntity> list = new ArrayList<ContactEntity>();
                 synchronized (mPhoneList) {
                     for (ContactEntity contactItem : mPhoneList) {
                         if (contactItem.isMatcher(match)) {
                             list.add(contactItem);
                         }
                     }
                 }
                 Collections.sort(list);
                 if (listener != null) {
                 	D.i("matcher ok == "+match.length()+"    "+listener);
                     listener.matcherComplete(list);
                 }
             }
         }
     });
   }

    /**
     * 系统通讯录变化时回调 observer
     */
    public void registerContentObserver(Context context, ContentObserver observer) {
        // Passing true also reports changes under descendant URIs of Contacts.CONTENT_URI;
        // reloading is left to the observer.
        context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
    }

    public void unRegisterContentObserver(Context context, ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Has no size limit; only refreshCache empties it.
     */
    private final Map<Uri, Bitmap> photoCache = Collections.synchronizedMap(new HashMap<Uri, Bitmap>());
    // 每个 view 只等它最后一次要的头像；暂停期间的请求留到 resumeLoadPhoto
    private final Map<ImageView, Uri> photoRequests = new WeakHashMap<ImageView, Uri>();
    /**
     * Bound to the main looper so ImageView updates run on the main thread.
     */
    private final Handler photoHandler = new Handler(Looper.getMainLooper());
    private ExecutorService photoExecutor = null;
    private boolean photoPaused = false;

    /**
     * 有缓存时直接显示；否则先显示默认头像，再在后台读取。头像按通讯录的缩略图显示，由 view 缩放，
     * 默认头像只有一种：requestedExtent 和 darkTheme 不起作用。
     */
    public void loadPhoto(ImageView view, Uri photoUri, int requestedExtent, boolean darkTheme) {
        // The view's old request is dropped first, so a pending load for another URI cannot
        // overwrite this one. A null URI shows the default picture and queues nothing. While
        // paused, the request is only recorded for resumeLoadPhoto.
        Bitmap cached = photoUri == null ? null : photoCache.get(photoUri);
        synchronized (photoRequests) {
            photoRequests.remove(view);
            if (cached != null) {
                view.setImageBitmap(cached);
                return;
            }
            view.setImageResource(net.ot24.et.R.drawable.ic_contact_picture);
            if (photoUri != null) {
                photoRequests.put(view, photoUri);
                if (!photoPaused) {
                    requestPhoto(view, photoUri);
                }
            }
        }
    }

    /**
     * The worker checks the cache again, because an earlier queued request for the same URI may
     * have filled it. openContactPhotoInputStream returns null when the contact has no photo.
     */
    private void requestPhoto(final ImageView view, final Uri photoUri) {
        if (photoExecutor == null) {
            photoExecutor = Executors.newSingleThreadExecutor();
        }
        final ContentResolver resolver = view.getContext().getContentResolver();
        photoExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = photoCache.get(photoUri);
                InputStream in = bitmap != null ? null
                        : ContactsContract.Contacts.openContactPhotoInputStream(resolver, photoUri);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                    if (bitmap != null) {
                        photoCache.put(photoUri, bitmap);
                    }
                }
                final Bitmap photo = bitmap;
                photoHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 没有头像的联系人保留默认头像
                        synchronized (photoRequests) {
                            // Matching the view's current URI means a view reused for another
                            // contact ignores a stale result; the entry is removed even when
                            // decoding gave no bitmap.
                            if (photoUri.equals(photoRequests.get(view))) {
                                photoRequests.remove(view);
                                if (photo != null) {
                                    view.setImageBitmap(photo);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 列表滑动时暂停读取头像
     */
    public void pauseLoadPhoto() {
        photoPaused = true;
    }

    /**
     * Queues every recorded request again. A request queued before the pause can run twice; the
     * later run takes the bitmap from photoCache when the earlier one stored it.
     */
    public void resumeLoadPhoto() {
        synchronized (photoRequests) {
            photoPaused = false;
            for (Map.Entry<ImageView, Uri> request : photoRequests.entrySet()) {
                requestPhoto(request.getKey(), request.getValue());
            }
        }
    }

    /**
     * 清空头像缓存，下次显示时重新读取
     */
    public void refreshCache() {
        // Views already showing a photo keep it; only later loads read the photos again.
        photoCache.clear();
    }
}
