package com.tl.uic;

import android.os.Handler;
import android.os.Looper;

import com.ibm.eo.EOCore;
import com.ibm.eo.model.OrientationData;
import com.ibm.eo.model.StorageType;
import com.tl.uic.model.AndroidState;
import com.tl.uic.model.ClientMessageHeader;
import com.tl.uic.model.ClientState;
import com.tl.uic.model.Control;
import com.tl.uic.model.DCID;
import com.tl.uic.model.Gesture;
import com.tl.uic.model.JSBridgeData;
import com.tl.uic.model.Layout;
import com.tl.uic.model.LayoutPlaceHolder;
import com.tl.uic.model.MessagePlaceHolder;
import com.tl.uic.model.MessageType;
import com.tl.uic.model.MobileState;
import com.tl.uic.model.OrientationPlaceHolder;
import com.tl.uic.model.Screenview;
import com.tl.uic.model.ScreenviewType;
import com.tl.uic.util.LayoutUtil;
import com.tl.uic.util.LogInternal;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TLFCache {

	private static String _messageTypes;
	private static volatile TLFCache _myInstance;
	private static Gesture lastGesture = null;
	private static final int PINCH_SWIPE_GAP = 500; 
	private static final String ORIENTATION_CHANGE = "orientationChange";
	private static ClientState prevClientState;
	private static OrientationData currentOrientationData;
	private static ConcurrentHashMap<String, CopyOnWriteArrayList<ClientMessageHeader>> _tempQueue = new ConcurrentHashMap<String, CopyOnWriteArrayList<ClientMessageHeader>>();
	private static Hashtable<Integer, Integer> _messageTypesSet = new Hashtable<Integer, Integer>();
	private static CopyOnWriteArrayList<ClientMessageHeader> _preQueue = new CopyOnWriteArrayList<ClientMessageHeader>();
	private static OrientationPlaceHolder lastOPH;
	private static int count = 1;
	private static int currentOrientation = -1;
	
	private static final String typeNumber = "type(\"|'):[\\d]+";
	private static final Pattern typePattern = Pattern.compile(typeNumber);
	
	private static final String fromWeb = "fromWeb\":(false|true)";
	private static final Pattern fromWebPattern = Pattern.compile(fromWeb);
	
	
	
	private static ConcurrentHashMap<String, List<DCID>> _dcids = new ConcurrentHashMap<String, List<DCID>>();//layout id -> dcids reported by the webviews of that layout
	private static ConcurrentHashMap<String, Layout> _layouts = new ConcurrentHashMap<String, Layout>();

	private static final int TWO_SECONDS = 2000;//used for handlers that need to delay

	/**
	 * Used to create a instance of TLFCache.
	 * @return myInstance - A copy of TLFCache.
	 */
	public static synchronized TLFCache getInstance() {
		// Synchronized access of instance
		if (_myInstance == null) {
			_myInstance = new TLFCache();
		}
		return _myInstance;
	}

	/**
	 * Used to create a type 10 placeholder object which will be replaced 
	 * later with a Layout object.
	 */
	public static LayoutPlaceHolder addLayoutPlaceHolder(String sessionId) {

		addMessage(new OrientationPlaceHolder(sessionId));

		
		LayoutPlaceHolder layoutPlaceHolder = new LayoutPlaceHolder(sessionId);
		addMessage(layoutPlaceHolder);
		return layoutPlaceHolder;
	}

	/**
	 * Used to have a message from the Web added to the queue from JSBridge
	 * @param message - A JavaScript object that represents a message from the Web
	 * @param webviewId - The id of the webview the message came from
	 * @return true if able to add message
	 */
	public static Boolean addMessageFromJSBridge(String message, String webviewId) {
		// Web messages are filtered against the configured MessageTypes before queueing, using the
		// string form of the JSON.
		if(!testMessageType(message, false)) {
			return false;
		}
		Boolean hasBeenAdded = addMessage(new JSBridgeData(message, webviewId));
		// Every accepted web message schedules a flush of the current session after
		// ScreenViewUnloadDelay.
		delayFlush(Tealeaf.getCurrentSessionId());
		return hasBeenAdded;
	} 

	/**
	 * Used to add a message to the tempQueue for the current session.
	 * @param message - The session object to be added to the temp queue.
	 * @return true if able to add message
	 */
	public static Boolean addMessage(ClientMessageHeader message)  {
		try {
			if(message == null)
				return false;
			// With screen content capture off, only LOAD screenviews are refused; every other
			// message type is still queued.
			if(!Tealeaf.isCaptureScreenContentsEnabled()) {
				if (message.getMessageType() == MessageType.SCREENVIEW) //this prevents layouts on page load from being sent. the window load event is needed for the tl.js to pick up however
					if(((Screenview) message).getScreenviewType() == ScreenviewType.LOAD)
						if(message.getMessageType() != MessageType.GEOLOCATION)
							return false;
			}
			String sessionId = Tealeaf.getCurrentSessionId();
            if (message instanceof Gesture) {
                // Walks backwards from the last element down to index 0; the gesture is inserted
                // directly after the newest Control found, otherwise appended at the end.
                int size = getTempMessages(sessionId).size() - 1;
                Boolean added = false;
                for ( ; size >= 0; size--) {
                    if(getTempMessages(sessionId).get(size) instanceof Control) {
                        getTempMessages(sessionId).add(size+1,message);
                        // Setting size to -1 ends the loop after the first insertion, so the
                        // gesture is placed only once.
                        size = -1;
                        added = true;
                    }
                }
                if(!added)
                    getTempMessages(sessionId).add(message);
            } else  if (message instanceof OrientationPlaceHolder) {
				// The first placeholder seen is remembered in lastOPH; updateOrientation clears it
				// again after a successful replacement.
				if(lastOPH == null) {
					lastOPH = (OrientationPlaceHolder)message;
					getTempMessages(sessionId).add(message);
				}
				else
					getTempMessages(sessionId).add(message);
				
				// The placeholder is swapped for a ClientState two seconds later on the main
				// looper; the delay lets the device state settle before it is captured.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
		            @Override
		            public void run() {
		            	updateOrientation((OrientationPlaceHolder)message);
		            }
				}, TWO_SECONDS);
			}
			else {
				getTempMessages(sessionId).add(message);	
			}
			return true;
		} catch (Exception e) {
			LogInternal.logException(e,"Tealeaf library error:  Trying to addMessage.");
			return false;
		} 
	}
	
	/**
	 * Used to update a message to the tempQueue for the current session based on a LayoutPlaceHolder.
	 * @param message - The session object to be added to the temp queue for the LayoutPlaceHolder
	 * @param layoutPlaceholder - The type 10 object
	 * @return true if able to updateMessage
	 */
	public static Boolean updateMessage(ClientMessageHeader message, LayoutPlaceHolder layoutPlaceholder)  {
		Boolean hasUpdated = false;
		if(message == null || layoutPlaceholder == null)
			com.ibm.eo.util.LogInternal.log("Unable to add type 10 for  layout is null, might have been garbage collected.");
		if(layoutPlaceholder == null)
			return hasUpdated;
		// A Layout that cannot be updated and still waits on webview dcids is left out, so its
		// placeholder stays in the queue.
		if(message instanceof Layout)
			if(((Layout)message).getCanUpdate() == false)
				if(((Layout)message).getWebViewDCIDs().size() > 0)
					return hasUpdated;
		// getTempMessages creates the session list on demand, so this check only fails if the map
		// lookup returns null.
		if(getTempMessages(layoutPlaceholder.getSessionId()) != null) {
			
			
			if(getTempMessages(layoutPlaceholder.getSessionId()).contains(layoutPlaceholder)) {
				int indexToUpdate = getTempMessages(layoutPlaceholder.getSessionId()).indexOf(layoutPlaceholder);
				// A null message removes the placeholder instead of replacing it.
				if(message == null) {
					getTempMessages(layoutPlaceholder.getSessionId()).remove(indexToUpdate);
				} else {
					getTempMessages(layoutPlaceholder.getSessionId()).set(indexToUpdate,message);
					hasUpdated = getTempMessages(layoutPlaceholder.getSessionId()).contains(message);
				}
			}
		}
		// When the placeholder is not in the queue, the layout is appended at the end, so it is
		// never lost.
		if(message != null) {
			if(!hasUpdated) {
				com.ibm.eo.util.LogInternal.log("Did not find in queue the placeholder for type 10. Will force into queue");
				hasUpdated = getTempMessages(layoutPlaceholder.getSessionId()).add(message);
			}
		}
		return hasUpdated;
	}
	
	/**
	 * Used to get specific message types from the tempQueue for a session.
	 * @param sessionId - The id of the session
	 * @param type - The class the messages must be an instance of
	 * @return the messages of the session that are instances of the type
	 */
	private static CopyOnWriteArrayList<ClientMessageHeader> getMessagesByType(String sessionId, Class<?> type)  {
		CopyOnWriteArrayList<ClientMessageHeader> messages = new CopyOnWriteArrayList<ClientMessageHeader>();
		if(_tempQueue != null) {
			if(_tempQueue.containsKey(sessionId)) {
				for (ClientMessageHeader m : _tempQueue.get(sessionId)) {
					if(type.isInstance( m )) {
						messages.add(m);
					}
				}
			}
		}
		return messages;
	}

	/**
	 * Used to replace the OrientationPlaceHolders in the tempQueue of the current session with the current ClientState.
	 * @param oph - The OrientationPlaceHolder that triggered the update
	 * @return true if able to updateOrientation
	*/
	public static Boolean updateOrientation(OrientationPlaceHolder oph)  {
		Boolean result = false;
		try {
			// Returns null when the client state is unchanged; in that case no placeholder is
			// replaced.
			ClientState clientState = hasClientStateChanged();
			if(clientState != null) {
				com.ibm.eo.util.LogInternal.log("ClientState:"+clientState.getJSON().toString());
				if(lastOPH == null && oph != null)
					lastOPH = oph;
				if(lastOPH != null) {
					if(getTempMessages(Tealeaf.getCurrentSessionId()) != null) {
						
						CopyOnWriteArrayList<ClientMessageHeader> oPHs = getMessagesByType(Tealeaf.getCurrentSessionId(),OrientationPlaceHolder.class);
						// Every OrientationPlaceHolder in the current session is replaced by the
						// same ClientState object.
						for(ClientMessageHeader c : oPHs) {	
							int indexToUpdate = getTempMessages(Tealeaf.getCurrentSessionId()).indexOf(c);
							if(indexToUpdate != -1) {
								if(clientState == null) {
									getTempMessages(Tealeaf.getCurrentSessionId()).remove(indexToUpdate);
								} else {
									getTempMessages(Tealeaf.getCurrentSessionId()).set(indexToUpdate,clientState);
									// A Layout directly after the placeholder takes the device
									// height, width and page orientation of the new state, so both
									// messages agree.
									if(indexToUpdate+1 < getTempMessages(Tealeaf.getCurrentSessionId()).size()) {
										if(getTempMessages(Tealeaf.getCurrentSessionId()).get(indexToUpdate+1) instanceof Layout) {
											((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(indexToUpdate+1)).setDeviceHeight(clientState.getMobileState().getDeviceHeight());
											((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(indexToUpdate+1)).setDeviceWidth(clientState.getMobileState().getDeviceWidth());
											((Layout)getTempMessages(Tealeaf.getCurrentSessionId()).get(indexToUpdate+1)).setOrientation(clientState.getMobileState().getPageOrientation());
										}
									}
									result = getTempMessages(Tealeaf.getCurrentSessionId()).contains(clientState);
									lastOPH = null;
								}
							}
						}
					}
				} else {
					// Without a pending placeholder the changed state is appended as a standalone
					// message.
					getTempMessages(Tealeaf.getCurrentSessionId()).add(clientState);
				}
			}
		} catch (Exception e) {
			com.ibm.eo.util.LogInternal.logException(TealeafEOLifecycleObject.getInstance().name(),e);
		}
		return result;
	}

	/**
	 * Used to flush the queue of a session after the configured ScreenViewUnloadDelay.
	 * @param sessionId - The id of the session
	 * @return always true
	 */
	public static Boolean delayFlush(String sessionId) {
		// A value of zero or less from the config disables the delayed flush and is only logged.
		int delayIt = EOCore.getConfigItemInt("ScreenViewUnloadDelay",TealeafEOLifecycleObject.getInstance());
		if(delayIt > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	flushSessionId(sessionId);
	            }
			}, delayIt);
		} else {
			com.ibm.eo.util.LogInternal.log(
					"There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delayIt);
		}
		return true;
	}

	/**
	 * Used to store messages in a local array instead of passing them over to EO Core.
	 * @param sessionId - The id of the session
	 * @return CopyOnWriteArrayList<ClientMessageHeader> - A List of messages for the session
	 */
	private static CopyOnWriteArrayList<ClientMessageHeader> getTempMessages(String sessionId)  {

		if(_tempQueue != null) {
			// putIfAbsent keeps the existing list when two threads create the session entry at the
			// same time.
			if(!_tempQueue.containsKey(sessionId)) {
				_tempQueue.putIfAbsent(sessionId, new CopyOnWriteArrayList<ClientMessageHeader>());
			}
		}
		return _tempQueue.get(sessionId);
	}

	/**
	 * Used to flush any cached TL sessions to EO Core and the Tealeaf Server.
	 * @param  sessionId - The id of the session
	 * @param message - The session object to be sent off to EO Core
	 * @param orientationData - The orientation object to be associated with the session.
	 * @return true if able to send message to Tealeaf
	 */  
	private static Boolean sendMessageToEOCore(String sessionId, ClientMessageHeader message, OrientationData orientationData) {
		Boolean hasBeenAdded = false;
		if(message == null)
			return hasBeenAdded;
		if(!testMessageType(message, false ))
			return hasBeenAdded;
		// A pinch within 500 ms of a swipe, or a swipe within 500 ms of a pinch, is dropped. For
		// example, a swipe at offset 1000 followed by a pinch at 1300 differs by 300, so the pinch
		// is not sent.
		if(message instanceof Gesture) {//filter out swipes and pinches that are right next to each other
			Boolean dropGesture = false;
			Gesture thisGest = (Gesture)message;
			if(thisGest.getEventInfo() != null) {
				if("swipe".equals(thisGest.getEventInfo().getTlEvent()) || "pinch".equals(thisGest.getEventInfo().getTlEvent())) {
					if(lastGesture != null) {
						if("pinch".equals(thisGest.getEventInfo().getTlEvent()) ) {
							if("swipe".equals(lastGesture.getEventInfo().getTlEvent())) {
								long sub = message.getOffset() - lastGesture.getOffset();
								if(Math.abs(sub) < PINCH_SWIPE_GAP) {
									dropGesture = true;
								}
							}
						}
						else if("swipe".equals(thisGest.getEventInfo().getTlEvent()) ){
							if("pinch".equals(lastGesture.getEventInfo().getTlEvent())) {
								long sub = message.getOffset() - lastGesture.getOffset();
								if(Math.abs(sub) < PINCH_SWIPE_GAP) {
									dropGesture = true;
								}
							}
						}
					}
					// The last gesture is updated even when the current one is dropped, so later
					// gap checks compare against it.
					lastGesture = thisGest;
					if(dropGesture)
						return hasBeenAdded;
				}
			}
		}
		// The count is stamped before sending and only increases when EO Core accepts a post.
		// Messages held in _preQueue keep the count they were stamped with.
		message.setCount(count);
		if(Tealeaf.isEnabled()) {
			// Messages held while Tealeaf was disabled are sent first, keeping their original
			// order ahead of the new message.
			if(_preQueue.size() > 0) {
				for (ClientMessageHeader c : _preQueue) {
					sendPostToEOCore(sessionId, c, orientationData);
				}
				_preQueue.clear();
			} 
			hasBeenAdded = sendPostToEOCore(sessionId, message, orientationData);
		} else {
			hasBeenAdded = _preQueue.add(message);
		}
		return hasBeenAdded;
	}
	
	/**
	 * Used to flush any cached TL sessions to EO Core and the Tealeaf Server.
	 * @param  sessionId - The id of the session
	 * @param message - The session object to be sent off to EO Core
	 * @param orientationData - The orientation object to be associated with the session.
	 * @return true if able to send message to EO Core
	 */  
	private static Boolean sendPostToEOCore(String sessionId, ClientMessageHeader message, OrientationData orientationData) {
		Boolean hasBeenAdded = EOCore.postMessage(TealeafEOLifecycleObject.getInstance(), message, sessionId, orientationData);
		
		if(hasBeenAdded) {
			StringBuffer sb = new StringBuffer("SessionId:");
			sb.append(sessionId.toString());
			sb.append(" Added:");
			sb.append(message.getJSON().toString());
			com.ibm.eo.util.LogInternal.log(sb.toString());
			// Count grows only for posts that EO Core accepted.
			count++;
		}
		return hasBeenAdded;
	}
	
	/**
	 * Used to reset the count variable.
	 */
	public static void resetCount(){
		// Count restarts at 1 for the next session.
		count = 1;
		lastGesture = null;
	}
	
	/**
	 * Used to flush the queue of a session up to the first placeholder.
	 * @param sessionId - The id of the session
	 */
	private static void flushSessionId(String sessionId){
		if(_tempQueue != null) {
			if(_tempQueue.containsKey(sessionId)) {
				// This is a partial flush: it stops at the first placeholder, so messages queued
				// after it wait until that placeholder is replaced.
				if(!flushTempQueueScreenview(sessionId, false)) {
					return;
				}
			}
		}
	}

	/**
	 * Used to stuff layouts to map out for dcids when webviews are present. This is a safety to make sure the delayLayoutWebviewMatch
	 * is able to work off the last prop.
	 * @param layout - The layout to pass to be added to map
	 */
	public static void setLayout(Layout layout) {
		// The layout is kept by id so the delayed matcher can read the newest version stored under
		// that id.
		_layouts.put(layout.getId(),layout);
		delayLayoutWebviewMatch(layout.getId());
	}

	/**
	 * Used to verify all the different dcids for a layout with webviews, after storing them via a delay and then finding matches.
	 * As soon as they are all processed the layout is passed to updateMessage.
	 * @param parentLayoutId - The id of the layout to match
	 * @return Boolean - always true
	 */
	public static Boolean delayLayoutWebviewMatch(String parentLayoutId) {
		int delayIt = EOCore.getConfigItemInt("ScreenViewUnloadDelay",TealeafEOLifecycleObject.getInstance());
		if(delayIt > 0) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				  @Override
				  public void run() {
					 Layout lay = _layouts.get(parentLayoutId);
					 List<DCID> dcs = _dcids.get(parentLayoutId);
					 if(lay != null && dcs != null) {
						 Iterator<DCID> iter = dcs.iterator();
						 while(iter.hasNext()) {
							 DCID d = iter.next();
							 // Webviews without a reported dcid receive the marker "dcid-none".
							 String dcidValue = "dcid-none";
							 dcidValue = d == null ? dcidValue : d.getDcid() == null ? dcidValue : d.getDcid();
							 if(d != null) {
								 if(d.getWebviewId() != null) {
									 if(lay.getWebViewDCIDs().get(d.getWebviewId()) != null) {
										 lay.getWebViewDCIDs().get(d.getWebviewId()).getCurrentState().put("dcid",dcidValue);
										 // Each matched webview is removed from the layout's
										 // pending set; the layout is released once the set is
										 // empty.
										 lay.getWebViewDCIDs().remove(d.getWebviewId());
									 }
								 }
							 } 
						 }
						 // Until every webview has a dcid, nothing is released; the check is then
						 // retried after the same delay.
						 if(lay.getWebViewDCIDs().size() <= 0) {
							 if(lay.getControls().size() == 1) {
								 // For a single alert control, the background and alert layouts in
								 // its state are converted into control JSON arrays before
								 // sending.
								 if("alert".equalsIgnoreCase(lay.getControls().get(0).getTlType())) {
									 if(lay.getControls().get(0).getCurrentState() != null) {
										 if(lay.getControls().get(0).getCurrentState().get("background") != null && 
											lay.getControls().get(0).getCurrentState().get("alert")  != null) {
											 	lay.getControls().get(0).getCurrentState().put("background",LayoutUtil.getControlsJsonArray((Layout)lay.getControls().get(0).getCurrentState().get("background")));
											 	lay.getControls().get(0).getCurrentState().put("alert",LayoutUtil.getControlsJsonArray((Layout)lay.getControls().get(0).getCurrentState().get("alert")));
										 }
									 }
								 }
							 }
							 _dcids.remove(parentLayoutId);
							 // The layout replaces its placeholder first, then a delayed flush is
							 // scheduled so the queue can move past that placeholder.
							 if(updateMessage(lay, lay.getLayoutPlaceHolder()))
								 delayFlush(lay.getSessionId());
							 _layouts.remove(parentLayoutId);
							 _dcids.remove(parentLayoutId); 
							
						 } else {
							 delayLayoutWebviewMatch(parentLayoutId);
						 }
					 } else {
						 // While the layout or its dcids are not yet stored, the check is retried
						 // after the same delay, with no limit on the number of retries.
						 delayLayoutWebviewMatch(parentLayoutId);
					 }
				  }
				}, delayIt);
		} else {
			com.ibm.eo.util.LogInternal.log(
					"There was an issue getting value from key ScreenViewUnloadDelay TealeafAdvancedConfig.json which should not be " + delayIt);
		}
		return true;
	}
	
	/**
	 * Used to map out the dcids of layouts.
	 * @param webviewId - The webviewId for the webview
	 * @param dcid - the dcid from webview
	 * @param parentLayoutId - The id of the layout
	 */
	public static void setDCID(String webviewId, String dcid, String parentLayoutId) {
		// This check followed by put is not atomic, and ArrayList itself is not synchronized.
		if(_dcids.get(parentLayoutId) == null)
			_dcids.put(parentLayoutId, new ArrayList<DCID>());
		_dcids.get(parentLayoutId).add(new DCID(webviewId, dcid,parentLayoutId));
	}
	
	/**
	 * Used to map out the dcids of layouts.
	 * @param parentLayoutId - The id of the layout
	 * @return List<DCID> - The DCIDs collected for the webviews
	 */
	public static List<DCID> getDCID(String parentLayoutId) {
		List<DCID> dcids = null; 
		if(TLFCache._dcids != null) {
			dcids = TLFCache._dcids.get(parentLayoutId);
		}
		return dcids;

	}

	/**
	 * This checks to see if the clientState for a session has been mutated. In addition checks
	 * to see if the orientation has changed.
	 */
	public static synchronized ClientState hasClientStateChanged() {
		ClientState result = null;
		try {
			ClientState currentClientState = createClientState();
			// A state is reported only when it differs from the previous one; the first call
			// always reports a state.
			if(prevClientState == null || !prevClientState.equals(currentClientState)) {
				
				// The orientation event and new orientation data are created only when the
				// rotation value differs from the last stored one.
				if(prevClientState != null && currentOrientation != -1) {
					if(currentClientState.getMobileState().getOrientation() != currentOrientation) {
						currentClientState.setEvent(ORIENTATION_CHANGE);
						com.ibm.eo.util.LogInternal.log("Orientation changed:" + currentClientState.getMobileState().getOrientation());
						currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
					}
				}
				// The first captured state counts as an orientation change, so the session begins
				// with orientation data.
				if(prevClientState == null && currentClientState != null) {
					currentClientState.setEvent(ORIENTATION_CHANGE);
					com.ibm.eo.util.LogInternal.log("Orientation changed:" + currentClientState.getMobileState().getOrientation());
					currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
				}
				
				prevClientState = currentClientState;//this is where clientstate gets updated
				// The rotation is stored for the next comparison; -1 means no state has been
				// captured yet.
				currentOrientation = prevClientState.getMobileState().getOrientation();
				result = prevClientState;
			}
		} catch (Exception e) {
			LogInternal.logException(e,"Tealeaf library error:  Trying to check hasClientStateChanged.");
		} 
        return result;    
	}

	/**
	 * Used to create the ClientState object to push to during a clientstate change.
	 * @return ClientState - This is a recreation of the clientstate.
	 */
	public static ClientState createClientState(){
		
		ClientState clientState = new ClientState();
		MobileState mobileState = new MobileState();
		AndroidState androidState = new AndroidState();
		if(EOCore.getEnvironmentalDataService() != null) {
			mobileState.setFreeStorage(EOCore.getEnvironmentalDataService().getStorage(StorageType.PHONE_FREE));
			mobileState.setFreeMemory(EOCore.getEnvironmentalDataService().getAvailableMemory());
			if(EOCore.getEnvironmentalDataService().getBatteryReceiver() != null)
				mobileState.setBattery(EOCore.getEnvironmentalDataService().getBatteryReceiver().getValue());
			// With RemoveIp set, the configured placeholder is sent instead of the device IP.
			if(EOCore.getConfigItemBoolean("RemoveIp",TealeafEOLifecycleObject.getInstance())) 
				mobileState.setIp(EOCore.getConfigItemString("IpPlaceholder",TealeafEOLifecycleObject.getInstance()));
			else
				mobileState.setIp(EOCore.getEnvironmentalDataService().getIpAddress());
			mobileState.setCarrier(EOCore.getEnvironmentalDataService().getCarrier());
			mobileState.setOrientation(EOCore.getEnvironmentalDataService().getRotation());
			mobileState.setPageOrientation(EOCore.getEnvironmentalDataService().getPageOrientation());
			mobileState.setDeviceHeight(EOCore.getEnvironmentalDataService().getDeviceHeight());
			mobileState.setDeviceWidth(EOCore.getEnvironmentalDataService().getDeviceWidth());
			if(EOCore.getEnvironmentalDataService().getConnectionReceiver() != null) {
				mobileState.setConnectionType(EOCore.getEnvironmentalDataService().getConnectionReceiver().getConnectionType());
				mobileState.setNetworkReachability(EOCore.getEnvironmentalDataService().getConnectionReceiver().getNetworkReachability());
			}
			androidState.setKeyboardStateType(EOCore.getEnvironmentalDataService().getKeyboardStateType());
		}
		// If no environmental service is available, the state is still built with empty mobile and
		// android state objects.
		mobileState.setAndroidState(androidState);
		clientState.setMobileState(mobileState);
		
		return clientState;
	}

	/**
	 * Used to terminate the queue and prepare for another new session.
	 * @return true if able to flush
	 */
    public static synchronized Boolean terminate(){
    	// A complete flush sends placeholders too, so nothing remains in the queue before the
    	// count is reset.
    	flush(true);
    	resetCount();
    	
    	return true;
    }
	
    /**
     * Used to flush out the queue.
     * @return true if able to flush
     */
	public static Boolean flush(Boolean complete){
		if(_tempQueue != null) {
			for(Map.Entry<String, CopyOnWriteArrayList<ClientMessageHeader>> entry  : _tempQueue.entrySet()){
			    Boolean succeeded = flushTempQueueScreenview(entry.getKey(),complete);
			    // Only a partial flush stops early on failure; a complete flush always continues
			    // through every session.
			    if(!complete)
			    	if(!succeeded)
			    		return false;
			}
		}
		return true;
	}

    /**
     * Used to flush out the queue for a specific session.
     * @param sessionId - The id of the session
     * @param complete -  Should the whole queue be flushed
     * @return true if able to flush
     */
    protected static Boolean flushTempQueueScreenview(String sessionId, Boolean complete){
    	// A null id uses the current session for sending, but the queue lookup still uses the
    	// given id.
    	String tlSessionId = sessionId == null ? Tealeaf.getCurrentSessionId() : sessionId;
		if(_tempQueue != null) {
			if(_tempQueue.get(sessionId) != null) {
				if(_tempQueue.get(sessionId).size() > 0) {
					// Orientation data is created lazily if no change has been recorded yet.
					if(currentOrientationData == null)
						currentOrientationData = EOCore.getEnvironmentalDataService().createOrientationData();
					List<ClientMessageHeader> messagesRemoved = new ArrayList<ClientMessageHeader>();
					List<ClientMessageHeader> protectedList = _tempQueue.get(sessionId);
					Iterator<ClientMessageHeader> iter = protectedList.iterator();
					while(iter.hasNext()) {
						ClientMessageHeader message = iter.next();
						// Messages are sent in queue order up to the first placeholder; everything
						// from it onward stays queued.
						if(message instanceof MessagePlaceHolder && complete == false)
							break;//dont remove if messageplaceholder like a type 10 or 6000
						messagesRemoved.add(message);
						// A message is removed from the queue even if sending fails or it is
						// filtered out.
						sendMessageToEOCore(tlSessionId, message,currentOrientationData);
					}
					protectedList.removeAll(messagesRemoved);
				}
			}
		}
        return true;
    }
    
    /**
     * Used to determine if message types are being filtered or not.
     * @return true if able to determine the message types are there
     */ 
	private static Boolean getFilterMessageTypes(){
        return EOCore.getConfigItemBoolean("FilterMessageTypes", TealeafEOLifecycleObject.getInstance());
    } 
 
	private static Boolean getAddMessageTypeHeader(){
        return EOCore.getConfigItemBoolean("AddMessageTypeHeader", TealeafEOLifecycleObject.getInstance());
    }
	
	private static String getMessageTypes() {
		return EOCore.getConfigItemString("MessageTypes", TealeafEOLifecycleObject.getInstance());
	}
	
	 /**
     * Used to determine if the message type should be filtered or not.
     * @param  messageToBeTested - The message to be tested to determine if the message type should be sent to TL or not.
     * @return true if able to determine the message types are there
     */
    public static Boolean testMessageType(Object messageToBeTested, Boolean addTypeForCombination)  {
    	if(messageToBeTested == null)
    		return false;
    	// addTypeForCombination chooses which switch applies: false uses FilterMessageTypes, true
    	// uses AddMessageTypeHeader. When the chosen switch is off, everything passes.
    	if((getFilterMessageTypes().booleanValue() && addTypeForCombination == false) || (getAddMessageTypeHeader().booleanValue() && addTypeForCombination == true)) {
	    	// The type set is rebuilt only when the configured string changes. For example,
	    	// "1,4,10" gives {1,4,10}. A non-numeric entry throws NumberFormatException.
	    	if(_messageTypes == null || !_messageTypes.equals(getMessageTypes())) {
	    		_messageTypesSet.clear();
	    		_messageTypes = getMessageTypes();
	    		String[] mtypes = _messageTypes.split(",");
	    		for(int x = 0; x < mtypes.length; x++) {
	    			Integer integer = Integer.parseInt(mtypes[x]);
	    			_messageTypesSet.put(integer, integer);
	    		}
	    	}    	
	    	if(messageToBeTested instanceof ClientMessageHeader) {
	    		if(!_messageTypesSet.containsKey(((ClientMessageHeader)messageToBeTested).getMessageType().getValue())) {
	    			return false;
	    		}
	    	} else if(messageToBeTested instanceof String) {
	    		// A JSON string passes if any type field in it is configured, for example "type":4
	    		// when 4 is in the set. A string with no type field fails.
	    		Matcher matcher = typePattern.matcher((String) messageToBeTested);
	    		boolean matched = false;
		   	 	while (matcher.find()) {
		   	    	String match = matcher.group();
		   	    	String[] type = match.split(":");
		   	    	Integer metaMessageType = Integer.parseInt(type[1]);
		   	    	if(_messageTypesSet.containsKey(metaMessageType)) {
		   	    		matched = true;
		   	    		break;
		   	    	}
		   	    }
		   	 	return matched;
	    	}
    	}
    	// Objects that are neither headers nor strings are never filtered.
    	return true;
    } 

    /**
     * Used to determine if the message type should be filtered or not.
     * @param  jsonPost - The post as a string
     * @return return message types that are in the post
     */
    public static String getMessageTypes(String jsonPost)  {
    	String types = null;
    	if(jsonPost == null)
    		return null;
	    	TreeSet<Integer> typesInPost = new TreeSet<Integer>();
	    	Matcher matcher = typePattern.matcher(jsonPost);
	   	 	while (matcher.find()) {
	   	    	String match = matcher.group();
	   	    	String[] type = match.split(":");
	   	    	Integer metaMessageType = Integer.parseInt(type[1]);
    			typesInPost.add(metaMessageType);
	   	    }
	   	 	if(!typesInPost.isEmpty()) {
    			// The sorted, distinct types are joined with ", ". For example, types 4, 1, 4
    			// produce "1, 4". With no matches, the result is null.
    			types = typesInPost.toString().replace("[", "").replace("]", "");
    		}
    	return types;
    }
    
    /**
     * This exists to help fix a lack of information in session load from the web on first passes
     * @param  jsonPost - The post as a string
     * @return Boolean if it has any fromWeb field members
     */
    public static Boolean testHasUICData(String jsonPost) {
    	Boolean result = false;
    	if(jsonPost == null)
    		return result;
	    	TreeSet<Boolean> fromWebSet = new TreeSet<Boolean>();
	    	Matcher matcher = fromWebPattern.matcher(jsonPost);
	   	 	while (matcher.find()) {
	   	    	String match = matcher.group();
	   	    	String[] type = match.split(":");
	   	    	fromWebSet.add(Boolean.parseBoolean(type[1]));
	   	    }
	   	 	if(!fromWebSet.isEmpty()) {
	   	 		// The result is true only if at least one fromWeb field is true; all-false or no
	   	 		// field gives false.
	   	 		if(fromWebSet.contains(true)) {
	   	 			result = true;
	    		}
    		}
    	return result;
    }
    
}
