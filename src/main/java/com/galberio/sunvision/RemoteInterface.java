/*
 * RMI contract through which callers fetch the remuneration, its currency, the device tree model
 * and a node by index path.
 */
package com.galberio.sunvision;

import com.galberio.sunvision.guifx.PVITreeNode;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.swing.tree.DefaultTreeModel;

interface RemoteInterface 
                      extends Remote{
    double getRemuneration() throws RemoteException;
    DefaultTreeModel getTreeModel() throws RemoteException;
    PVITreeNode getNode(int []path)  throws RemoteException;
    String getCurrency() throws RemoteException;
}
