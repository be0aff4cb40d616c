/*
 * Extends the MQTT in-memory persistence so that removing a key beginning "s-" parses the number
 * after the prefix and reports it to the observer as a sent message.
 */
package qsbk.app.im;

import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import qsbk.app.utils.LogUtil;

public class MyMemoryPersistence extends MemoryPersistence {
	private MsgDeliveryObserver observer = null;
	public MyMemoryPersistence(MsgDeliveryObserver o) {
		this.observer = o;
	}
	
	@Override
	public void remove(String key) throws MqttPersistenceException {
		super.remove(key);
		// Only "s-" keys notify. A suffix that is not an integer is caught and printed, and the
		// removal itself has already happened.
		if(key.startsWith("s-")){
			try{
				String id = key.substring(2);
				notifyMsgComplete(Integer.parseInt(id));
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	private void notifyMsgComplete(int msgid) {
		LogUtil.d("on msg complete:"+msgid);
		if (null != observer)
			observer.onMessageSended(msgid);
	}

}
