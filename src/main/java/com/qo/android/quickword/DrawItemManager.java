/*
 * Tracks which draw items of a holder are active and releases those far from the drawing position.
 * Separately, it moves loaded document blocks out of memory on request. Call setDrawHolder and
 * setAvaibleHeight first, because addIndex and the bound computation read both. A flusher thread
 * shares drawLock with setDrawFrom: after each move it recomputes the up and down bounds, and
 * otherwise it evicts items beyond them. freeMem adds to a byte count and wakes a garbage thread,
 * which stores loaded blocks and puts their storage keys in the key table in their place.
 */
package com.qo.android.quickword;

import android.os.Handler;
import android.os.Message;

import com.qo.android.filesystem.AbstractStoreStrategy;
import com.qo.android.filesystem.StorageHelper;
import com.qo.android.filesystem.StoreKey;
import com.qo.android.quickwordx.MVDrawHolderBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.poi.util.exceptions.InvalidFormatException;
import org.apache.poi.util.exceptions.StorageException;
import org.apache.poi.xwpf.model.XPOIBlock;

public class DrawItemManager extends AbstractStoreStrategy implements IDrawItemsManager {

    private static final int NUM_SCREENS = 1;
    private int m_height;
    private MVDrawHolderBase m_holder;

    private FlusherThread flusherThread;
    
    private int m_drawFrom = -1;
    /**
     * Kept sorted so that first and last give the extreme active indexes. It is synchronized
     * because addIndex and the flusher thread use it from different threads.
     */
    private SortedSet<Integer> m_activeItems = Collections.synchronizedSortedSet(new TreeSet<Integer>());

    private Object drawLock = new Object();

    /**
     * Active indexes below m_up or above m_down get flushed. Both bounds are set by setDrawHolder
     * and by initBounds.
     */
    private int m_up = -1;
    private int m_down = -1;
    private boolean isMoved = false;
    private Handler errorHandler;
	private volatile long m_sizeToRemove;
	
	private GarbageThread garbageThread;
	private Object garbageSemaphore = new Object();
	
    /**
     * Both background threads start here. The flusher loops forever, and the garbage thread loops
     * until a Throwable escapes.
     */
    public DrawItemManager() {
        super();
        
        garbageThread = new GarbageThread();
        garbageThread.start();
      
        flusherThread = new FlusherThread();
        flusherThread.start();
    }

    public void addIndex(int objectAt) {

        // Only AbstractDrawItem entries are tracked, each index once. Past 50 active indexes the
        // flusher is raised to normal priority, and it drops back to minimum after an iteration
        // that flushes nothing.
        if (m_holder.objectAt(objectAt) instanceof AbstractDrawItem && !m_activeItems.contains(objectAt)) {
            m_activeItems.add(objectAt);
        }
        if (m_activeItems.size() > 50) {
            flusherThread.setPriority(Thread.NORM_PRIORITY);
        }
    }

    public void setDrawFrom(int i) {
        // Holding drawLock keeps the flusher from evicting against old bounds while the position
        // changes. Setting isMoved makes its next iteration recompute the bounds.
        synchronized (drawLock) {
            m_drawFrom = i;
            isMoved = true;
        }
    }

    private class FlusherThread extends Thread {

        public FlusherThread() {
            super("FlusherThread");
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            while (true) {
                boolean res = flushIteration();
                if (!res) {
                    try {
                        flusherThread.setPriority(Thread.MIN_PRIORITY);
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * If the position moved, this recomputes the bounds. Otherwise it flushes at most the
         * lowest and the highest active index, each only if it lies outside the bounds, and it
         * never flushes the last remaining one. For example, active {3, 10, 40} with m_up 5 and
         * m_down 30 flushes 3 and then 40, leaving {10}. A true result makes run loop again
         * without sleeping.
         */
        private boolean flushIteration() {
            boolean res = false;
            synchronized (drawLock) {
            	if (isMoved) {
            		initBounds();
				} else {
					if (m_activeItems.size() > 1) {
						Integer first = m_activeItems.first();
						if (first < m_up) {
							AbstractDrawItem item;
							item = (AbstractDrawItem) m_holder.objectAt(first);
							if (item != null) {
								item.flushItem();
							}
							m_activeItems.remove(first);
							res = true;
						}
					}

					if (m_activeItems.size() > 1) {
						Integer last = m_activeItems.last();
						if (last > m_down) {
							AbstractDrawItem item;
							item = (AbstractDrawItem) m_holder.objectAt(last);
							if (item != null) {
								item.flushItem();
							}
							m_activeItems.remove(last);
							res = true;
						}
					}
				}
            }

            return res;
        }
    }

    /**
     * Walks back from m_drawFrom summing getLastHeight until one screen height is exceeded, which
     * sets m_up. It then walks forward until two screen heights are exceeded, which sets m_down.
     * With height 800 and every item 300 high from index 10, m_up becomes 8 and m_down becomes 15.
     * If the back walk never passes its limit, m_up stays 0, while a short forward walk leaves
     * m_down at its previous value.
     */
    public void initBounds() {
        if (m_holder == null)
            return;
        
        int length = 0;
        int MAX_H = m_height * NUM_SCREENS;

        m_up = 0;
        for (int i = m_drawFrom; i >= 0; i--) {
            if (!(m_holder.objectAt(i) instanceof AbstractDrawItem)){
                continue;
            }
            
            AbstractDrawItem item = (AbstractDrawItem) m_holder.objectAt(i);
            if (item == null) {
                continue;
            }
            length += item.getLastHeight();
            if (length > MAX_H) {
                m_up = i;
                // isMoved clears only when a bound is reached; if the items are too short to pass
                // the limit, recomputation repeats every iteration.
                isMoved = false;
                break;
            }
        }
        length = 0;

        for (int i = m_drawFrom; i < m_holder.size(); i++) {
            
            if (!(m_holder.objectAt(i) instanceof AbstractDrawItem)){
                continue;
            }
            
            MAX_H = m_height * (NUM_SCREENS + 1);
            AbstractDrawItem item = (AbstractDrawItem) m_holder.objectAt(i);
  
            if (item == null) {
                continue;
            }
            length += item.getLastHeight();
            if (length > MAX_H) {
                m_down = i;
                isMoved = false;
                break;
            }
        }
    }

    public void reset() {
        isMoved = true;
    }
    
    @Override
    public void setDrawHolder(MVDrawHolderBase holder) {
        m_holder = holder;
        m_up = 0;
        // The bounds start by covering every index, so nothing is flushed until initBounds runs.
        m_down = m_holder.size() - 1;
    }

    @Override
    public void setAvaibleHeight(int avaibleHeight) {
        m_height = avaibleHeight;
    }

	@Override
	public synchronized void freeMem(long size) {
		// Requests add up here, and the garbage thread subtracts from the same count under this
		// same monitor.
		m_sizeToRemove += size;
		synchronized (garbageSemaphore) {
			garbageSemaphore.notify();;
		}

	}
    
    public void setHandler(Handler ensureHandler) {
        this.errorHandler = ensureHandler;
    }

    private class GarbageThread extends Thread {

    	final Object lock = getLock();
        public GarbageThread() {
            super("GarbageThread");
            setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
        	// Any Throwable ends the loop and the thread. The message then carries 16 for
        	// OutOfMemoryError, 15 for StorageException or InvalidFormatException, and -1
        	// otherwise. It is sent only if a handler was set.
        	final Message msg = new Message();
            msg.what = -1;
            try {
            	while(true) {
            		synchronized (garbageSemaphore) {
            			try {
            				garbageSemaphore.wait();
            			} catch (InterruptedException e) {
            			}
            		}
            		freeMemIteration();    	
            	}
            } catch (Throwable t) {
                if (t instanceof OutOfMemoryError) {
                    msg.what = 16;
                } else if (t instanceof StorageException || t instanceof InvalidFormatException) {
                    msg.what = 15;
                }

                if (errorHandler != null) {
                    errorHandler.sendMessage(msg);
                }
            }
        }

        /**
         * Under the store lock, collects XPOIBlock values in m_loaded order until their sizes
         * cover the pending amount. It then stores each one and replaces its key-table entry with
         * the storage key. With 1000 pending and blocks of 400 and 700, both are taken and the
         * count ends at -100, which offsets the next request.
         */
        private void freeMemIteration() {

			final ArrayList<StoreKey> objects = new ArrayList<StoreKey>();
			
			int loadedSize;
			int i = 0;
			synchronized (lock) {
				loadedSize = m_loaded.size();
			}
			while (m_sizeToRemove > 0 && i < loadedSize) {
				synchronized (lock) {
					Integer currentKey = m_loaded.get(i);
					Serializable val = m_keyTable.get(currentKey);
					if (val instanceof XPOIBlock) {
						StoreKey key = StorageHelper.generateObjectKey(val, currentKey);
						synchronized (DrawItemManager.this) {
							m_sizeToRemove -= key.getSize();
						}
						key.setObj(val);
						objects.add(key);
						i++;
					} else {
						i++;
					}
				}
			}
			for (Iterator<StoreKey> iterator = objects.iterator(); iterator.hasNext();) {
				StoreKey realStoreKey = iterator.next();
				Integer currentKey = realStoreKey.getCurrentKey();
				StorageHelper.storeObject(realStoreKey);
				m_keyTable.put(currentKey, realStoreKey.getKey());
				m_loaded.remove(currentKey);
			}

        }


    }
    
}
