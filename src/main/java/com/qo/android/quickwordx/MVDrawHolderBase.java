package com.qo.android.quickwordx;

import com.qo.android.filesystem.SmartStorageHelper;
import com.qo.android.quickword.AbstractDrawItem;
import com.qo.android.quickword.ExternalFreeMemory;
import com.qo.android.quickword.IDrawItemsManager;
import com.qo.android.quickword.UIDrawHolderInterface;
import com.qo.logger.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.poi.commonxml.processors.KeyGenerator;

public class MVDrawHolderBase implements ExternalFreeMemory, UIDrawHolderInterface{

	protected SmartStorageHelper ssh = SmartStorageHelper.getInstance();
	
	/**
	 * Entry i is the storage key of element i. The objects themselves live in SmartStorageHelper.
	 */
	private ArrayList<Integer> keys = new ArrayList<Integer>();
	private KeyGenerator m_KeyGenerator;	
	
	public MVDrawHolderBase(KeyGenerator keyGenerator){		
		m_KeyGenerator=keyGenerator;
	}
    /*!< Returns the next key from the key generator. */

	public int getFreeKey() {
		return m_KeyGenerator.next();
	}

	
	/*!
	 * Adds s to the storage with the next free key.
	 * 
	 * \param s - Object to store.
	 */
	 public synchronized void addElement(Serializable s)	{
        int newKeyValue = getFreeKey();
        keys.add(newKeyValue);
        ssh.storeDataByKey(s, newKeyValue);    
        
	}

	 public synchronized void addElement(Serializable s, int width, IDrawItemsManager manager)	{
        int newKeyValue = getFreeKey();
    	((AbstractDrawItem)s).setCalculateHeight(width, manager);  
        keys.add(newKeyValue);
        ssh.storeDataByKey(s, newKeyValue);
        manager.addIndex(keys.size() - 1); 
        
	 }
	
   /*!
    * Inserts the given object into the array at the given position (index).
    * 
    * \param s - Object to store
    * \param idx - Position to insert the object at
    * 
    * \note If idx is out of range, the object is not stored.
    */
   public synchronized void insertElementAt(Serializable s, Integer idx, int width, IDrawItemsManager manager) {
	   int newKeyValue = getFreeKey();
	   ((AbstractDrawItem)s).setCalculateHeight(width, manager);
	   try {
		   keys.add((int)idx, newKeyValue);
	   } catch (IndexOutOfBoundsException e) {
		   Log.error("insertElementAt: ",e);
		   return;
	   }
	   ssh.storeDataByKey(s, newKeyValue);
   }
   

   /*!
   * Stores the given object on the given position, replacing the old one.
   * 
   * \param s - The object that has to be stored
   * \param idx - The index that needs to be changed
   * 
   * \post ObjectAt(idx) is the new s
   */
   public synchronized void updateElementAt(Serializable s, int idx)  {
       // idx must be in range. The key stays the same and only the stored data is replaced.
       int key = keys.get(idx);
       ssh.storeDataByKey(s, key);
   }

   
   
   /*!
   * Removes an object from the array on the given position.
   *
   * \param idx -> The index of the element that has to be removed from the array
   */
   public synchronized void removeElementAt(int idx) {
       try{
    	   // Data is removed before the key. If removal throws, the key stays in the list and the
    	   // error is only logged.
    	   int key = keys.get(idx);
    	   ssh.removeDataByKey(key);    	   
    	   keys.remove(idx);
       } catch (Exception e) {
           Log.error("removeElementAt: ",e);
       }
   }   

   /*!
   * Returns the stored object at the given position (idx), or null if there is none.
   * 
   * \param idx -> The position of the Object that has to be returned.
   * \return Object - Object at the given position.
   */

   
   public synchronized Object objectAt(int idx) {
       try {
    	   // Out-of-range indices and load failures both give null.
    	   if (keys.size() > idx && idx >= 0)
    		   return ssh.loadDataByKey(keys.get(idx));
       } catch (Exception e) {
    	   Log.error("objectAt:", e);
       }
       return null;
   }
   
   
   /*!
    * This function returns the number of stored elements.
    * 
    * \return int - The number of elements.
    */
   public synchronized int size() {
	   return keys.size();
   }
   
   /*! 
    *   Removes all stored elements and frees their keys.
    */ 
   public synchronized void freeMemory() {		
       
       Iterator<Integer> iterator = keys.iterator();
       while(iterator.hasNext()) {
           int key = iterator.next();           
           // Each removal is guarded so one failure does not stop the rest. The key list is
           // cleared regardless.
           try {
               ssh.removeDataByKey(key);
           } catch (final Exception e) {
               Log.error("freeMemory: ", e);
           }
       }
       
       keys.clear();
   }

@Override
public int getMergedCellShadow(int idx, int col) {
	return 0;
}

@Override
public boolean itemFirstInPage(int idx) {
	return false;
}
}
