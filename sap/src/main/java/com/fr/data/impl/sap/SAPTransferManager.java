/*
 * Keeps the named SAP transfers of the application in one shared manager, created on first use
 * from the file named saptransfer.xml. A listener on environment changes drops that instance so
 * the next getInstance reads again, while readFromInputStream installs a manager built from a
 * stream and writes it out through the environment provider. Lookups hand out clones, whereas put,
 * rename and remove change the stored map, which writeXML saves as SAPTransferElement nodes each
 * holding a name and one SAPTRANSFER.
 */
package com.fr.data.impl.sap;

import com.fr.file.XMLFileManager;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * 保存sapetl的信息.
 */
public class SAPTransferManager extends XMLFileManager implements XMLable {
	
	/**
	 * Lazy creation under the class lock, like envChanged, so a second thread waits until the file
	 * is loaded on first use instead of building or reading a manager of its own.
	 */
	public static synchronized SAPTransferManager getInstance() {
		if(manager==null){
			manager = new SAPTransferManager();
			manager.readXMLFile();
		}
		return manager;
	}

	private static SAPTransferManager manager = null;
	/**
	 * xml类名.
	 */
	public final static String XML_TAG = "SAPTransferManager";
	
	private ListMap transferMap;

    private SAPTransferManager() {
		transferMap = new ListMap();
    }
    
    /**
     * Synchronized on the class like getInstance, so the reset cannot fall between the null check
     * and the file read there.
     */
    private static synchronized void envChanged() {
    	SAPTransferManager.manager = null;
	}
    
    static{
    	GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			
			public void envChanged() {
				SAPTransferManager.envChanged();
			}
		});
    }
    
	public String fileName() {
		return "saptransfer.xml";
	}
	
	public synchronized void readFromInputStream(InputStream input) throws Exception{
		// The stream is read into a fresh manager, so a failing read leaves the current instance
		// in place; only after a full read is the static instance replaced.
		SAPTransferManager m = new SAPTransferManager();
	    XMLTools.readInputStreamXML(m, input);
	    //原来的对象作废
	    manager = m;
	    GeneralContext.getEnvProvider().writeResource(manager);
	}

	public Iterator getSAPTransferNameIterator(){
		return transferMap.keySet().iterator();
	}
	
	private SAPTransfer getStoredSAPTransfer(String name) {
		return (SAPTransfer)transferMap.get(name);
	}
	
	public SAPTransfer getSAPTransfer(String name) {
		SAPTransfer transfer = getStoredSAPTransfer(name);
		try {
			// A clone is returned, so changes made by the caller reach the stored transfer only
			// through putSAPTransfer; an unknown name gives null, and a failing clone is logged
			// and also gives null.
			return transfer==null ? null : (SAPTransfer)transfer.clone();
		} catch (CloneNotSupportedException e) {
			FRLogger.getLogger().error(e.getMessage(), e);
			return null;
		}
	}
	
	public void putSAPTransfer(String name, SAPTransfer transfer) {
		// A null transfer removes the name instead of storing null.
		if(transfer==null) {
			transferMap.remove(name);
			return;
		}
		transferMap.put(name , transfer);
	}
	
	/**
	 * 重命名
	 * @param oldName
	 * @param newName
	 * @return
	 */
	public boolean renameSAPTransfer(String oldName, String newName){
		// Returns false and changes nothing when oldName is absent or newName is already taken.
		if(!transferMap.containsKey(oldName) || transferMap.containsKey(newName)){
			return false;
		}
		
		// The index that oldName holds is passed to put, so the renamed entry is placed at that
		// position.
		int idx = transferMap.indexOf(oldName);
		transferMap.put(idx, newName, transferMap.get(oldName));
		
		return true;
	}
	
	public void removeSAPTransfer(String name) {
		transferMap.remove(name);
	}
	
	/**
	 * 删除所有
	 */
	public void clearAllSAPTransfer(){
		transferMap.clear();
	}
	
	public void readXML(XMLableReader reader) {
		// The root's attribute pass empties the map first, so loading replaces the content instead
		// of merging into it.
		if (reader.isAttr()) {
			clearAllSAPTransfer();
		}
		
		if(reader.isChildNode()){
			String tagName = reader.getTagName();
			if ("SAPTransferElement".equals(tagName)) {
				final String name = reader.getAttrAsString("name", null);
				// An element without a name is skipped along with its transfer.
				if(name==null) {
					return;
				}
				
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if(reader.isChildNode() && reader.getTagName().equals(SAPTransfer.XML_TAG)) {
							SAPTransfer transfer = new SAPTransfer();
							reader.readXMLObject(transfer);
							putSAPTransfer(name, transfer);
						}
					}
				});
			}
		}
	}

	/**
	 * xml写出.
	 * @param writer xml输出流
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		
		SAPTransfer transfer;
		String name;
		Iterator it = getSAPTransferNameIterator();
		while(it.hasNext()) {
			name = (String) it.next();
			transfer = getStoredSAPTransfer(name);
			if(transfer==null){
				continue;
			}
			writer.startTAG("SAPTransferElement");
			if(name!=null){
				writer.attr("name", name);
			}
			transfer.writeXML(writer);
			writer.end();
		}
		
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		
		return super.clone();
	}
}
