/*
 * Sets up network communication for a chosen set of device nodes. The constructor copies the
 * nodes' devices into vu and probes each one over UDP for its IOCONFIGURATION byte. Unless a
 * virtualization edit is requested, it then creates the shared static UdpLegacyClient, loads
 * device groups from VirtualizedPVI.xml into it, registers with the application and starts the
 * client on a new thread. loadVirtualization depends on ul already existing, and toVirtualPVI
 * resolves saved names back to the devices in vu.
 */
package com.galberio.sunvision;

import com.galberio.CommInterface;
import com.galberio.DataLogVirtual;
import com.galberio.UdpLegacyClient;
import com.galberio.data.VirtualUps;
import com.galberio.data.VirtualizedPVI;
import com.galberio.sunvision.guifx.PVITreeNode;
import com.galberio.sunvision.modules.VirtualizationDialog;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Questa classe racchiude tutte le operazioni necessarie al setup della
 * comunicazione di rete
 * @see com.galberio.UdpLegacyClient
 * @see com.galberio.sunvision.SunVision
 */
public class Netcomm {

    Vector<PVITreeNode> list;
    SunVision app;
    Vector<VirtualUps> vu;
    /**
     * Static, so the client from the most recent Netcomm is the one every caller of
     * getCommInterface gets.
     */
    static UdpLegacyClient ul;

    /**
     * Each node's device gets a TESTNUMBER of the node name padded with spaces to 16 bytes; a
     * longer name is cut to its first 16 bytes.
     */
    public Netcomm(final Collection<PVITreeNode> lst, final SunVision app, boolean modifyVirtualization) {
            list = new Vector<PVITreeNode>(lst);
            vu=new Vector<VirtualUps>();
            for (int i = 0; i < list.size(); i++) {
                System.out.println("*** Added device to list!");
                // vu holds the nodes' own device objects, so the fields set below also change the
                // devices seen through the tree nodes.
                vu.add(list.elementAt(i).u);
                vu.elementAt(i).TESTNUMBER=new byte[16];
                Arrays.fill(vu.elementAt(i).TESTNUMBER, (byte)' ');
                // getBytes uses the platform default charset, so the 16-byte limit counts encoded
                // bytes, not characters.
                System.arraycopy(list.elementAt(i).name.getBytes(), 0, vu.elementAt(i).TESTNUMBER, 0, Math.min(list.elementAt(i).name.getBytes().length, 16));
                
                // A failed lookup, send or receive is only printed, and the device's
                // IOCONFIGURATION is left unchanged. Receive waits a second for the reply, as the
                // client's polls do. A reply shorter than 573 bytes leaves index 572 at zero.
                try {
                    byte[] b = new byte[]{
                        0x04, 0x00,
                        0x01, 0x00,
                        0x00, 0x00, 0x01, 0x00,
                        0x10, 0x00, 0x00, 0x00,
                        0, 0, 0, 0};
                    DatagramPacket pk = new DatagramPacket(b, b.length,InetAddress.getByName(list.elementAt(i).ip),list.elementAt(i).port);
                    DatagramSocket socket=new DatagramSocket();
                    socket.setSoTimeout(1000);
                    socket.send(pk);
                    //ricevo il pacchetto di risposta
                    b = new byte[1024];
                    pk = new DatagramPacket(b, b.length);
                    socket.receive(pk);
                    vu.elementAt(i).IOCONFIGURATION=(char)b[572];
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
            System.out.println("*** Finished added devices to list!");
            this.app = app;
            // With modifyVirtualization set, only the virtualization dialog opens, built on the
            // Swing event thread with the devices collected above; the client setup below is not
            // reached.
            if(modifyVirtualization){
                //ho bisogno di disegnare il panel di virtualizzazione
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        VirtualizationDialog v = new VirtualizationDialog(null, vu.toArray(new VirtualUps[0]));
                        v.show();
                    }
                });

                while (true) {
                }
            }
            // Must come before loadVirtualization, which stores the loaded groups in
            // ul.virtualpvi.
            ul = new UdpLegacyClient(5, list, vu);
            try {
                this.loadVirtualization(vu.toArray(new VirtualUps[0]));
            } catch (final Exception e) {
                // A loading failure, such as a saved member name with no matching device, only
                // shows a localized error. The constructor still registers with the application
                // and starts the client.
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        JOptionPane.showMessageDialog(app,
                            ResourceBundle.getBundle("i18n/sunvision").getString("cantcreate"),
                            ResourceBundle.getBundle("i18n/sunvision").getString("error"),
                            JOptionPane.ERROR_MESSAGE);
                    }
                });
            }
            app.registerListener(this,vu);
            Thread t = new Thread(new Runnable() {

                public void run() {
                    // Runs on its own thread so the constructor can return; vu.elementAt(0) needs
                    // at least one node in the list.
                    ul.start(vu.elementAt(0));
                }
            });
            t.start();
    }

    /**
     * Reads group records from VirtualizedPVI.xml in the working directory. Each record is six
     * objects in order: name, phase count, then the phase1, phase2, phase3 and tphase name arrays.
     * The loop ends when XMLDecoder.readObject throws ArrayIndexOutOfBoundsException past the last
     * object. A missing file leaves ul.virtualpvi as an empty array.
     */
    public void loadVirtualization(VirtualUps []vu) throws Exception {
        Vector<VirtualizedPVI> virtualpvis = new Vector<VirtualizedPVI>();

        XMLDecoder de = null;
        try {
            de = new XMLDecoder(
                    new BufferedInputStream(
                    new FileInputStream("VirtualizedPVI.xml")));

            while (true) {
                String name = (String) de.readObject();
                int nrFasi = ((Integer) de.readObject()).intValue();
                String[] phase1 = (String[]) de.readObject();
                String[] phase2 = (String[]) de.readObject();
                String[] phase3 = (String[]) de.readObject();
                String[] tphase = (String[]) de.readObject();

                VirtualUps[] p1 = toVirtualPVI(phase1, vu);
                VirtualUps[] p2 = toVirtualPVI(phase2, vu);
                VirtualUps[] p3 = toVirtualPVI(phase3, vu);
                VirtualUps[] tp = toVirtualPVI(tphase, vu);

                // Counts 1 and 2 use only the first one or two arrays. Any other count adds no
                // group, though its names were still resolved above and an unknown name still
                // throws.
                switch (nrFasi) {
                    case 1:
                        virtualpvis.add(new VirtualizedPVI(name, p1));
                        break;
                    case 2:
                        virtualpvis.add(new VirtualizedPVI(name, p1, p2));
                        break;
                    case 3:
                        virtualpvis.add(new VirtualizedPVI(name, p1, p2, p3, tp));
                        break;
                }

            }
        } catch (FileNotFoundException ex) {
            //caso in cui non esiste un file di virtualizzazione
        } catch (ArrayIndexOutOfBoundsException ex) {
            de.close();
        }
        // Reached only after a normal end of file or when there is no file; any other exception
        // leaves ul.virtualpvi as it was.
        ul.virtualpvi= new VirtualizedPVI[virtualpvis.size()];
        System.out.println("Loaded:");
        for(int i=0;i<virtualpvis.size();i++)
        {
            ul.virtualpvi[i]=virtualpvis.elementAt(i);
            System.out.println(ul.virtualpvi[i]);
            // Each group gets its own DataLogVirtual running on a new thread, and whichever fast
            // or slow logger it offers is subscribed to the group's protocol events.
            DataLogVirtual dd=new DataLogVirtual(ul.virtualpvi[i]);
            Thread t=new Thread(dd);
            t.start();
            if(dd.getLoggerFast()!=null) ul.virtualpvi[i].addProtocolListener(dd.getLoggerFast());
            if(dd.getLoggerSlow()!=null) ul.virtualpvi[i].addProtocolListener(dd.getLoggerSlow());
        }
    }

    /**
     * Maps saved names to devices by comparing each device's toString with the name and taking the
     * first match. A null array yields null and an empty one an empty result. Any unmatched name
     * throws NullPointerException.
     */
    public VirtualUps[] toVirtualPVI(String[] s, VirtualUps[] vu) {
        if (s == null) {
            return null;
        }
        VirtualUps[] u = new VirtualUps[s.length];
        for (int i = 0; i < s.length; i++) {
            for (int j = 0; j < vu.length; j++) {
                if (vu[j].toString().equals(s[i])) {
                    u[i] = vu[j];
                    break;
                }
            }
            if (u[i] == null) {
                throw new NullPointerException();
            }
        }
        return u;
    }
    @SuppressWarnings("static-access")
    public CommInterface getCommInterface()
    {
        // Returns the static client, which is null until a Netcomm constructor has reached the
        // line that creates it.
        return ul;
    }
}
