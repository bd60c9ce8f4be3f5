package com.galberio;

import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.nsio.ProtocolListener;

/**
 * Implementations hold the device data arrays. They notify every registered ProtocolListener
 * through fireDataChangedEvent after storing new data.
 */
public interface CommInterface {

  public static final int MAX_BUS = 120;

  /**
   * When an object wants to get data from this calss or modify data in this class it must register itself in a Listener. <br>
   * @param listener ProtocolListener object
   * @see com.galberio.nsio.ProtocolListener
   */
  public void addProtocolListener(ProtocolListener listener);

  /**
   * When an object wants to stop data from this class, it must unregister itself from the Listener. <br>
   * @param listener ProtocolListener object
   * @see com.galberio.nsio.ProtocolListener
   */
  public void removeProtocolListener(ProtocolListener listener);

  /**
   * When Communicator receive data from UPS devices, it put it in array, then must inform to all the listerners, calling
   * it's methods.
   */
  public void fireDataChangedEvent();

  /**
   * Gets Virtual PVI devices data array
   */
  public VirtualizedPVI[] getVirtualPVI();

  public boolean isNight(VirtualUps upsData);

  /**
   * Gets VirtualUps object with the data of the UPS devices associated to a group.
   */
  public VirtualUps[] getVirtualUps();

  /**
   * Returns true or false if all bus UPS are data response.
   */
  public boolean isValid(int group);
}
