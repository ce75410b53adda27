/*
 * Keeps installed-app records (app id, package name, version) in an XML file whose root
 * InstallInfos holds one InstallInfo element per record. initStore must run first: it fixes the
 * file path in the static filePath field and creates an empty document if the file is absent.
 * Every other method reparses the whole file through loadDocument. The add and remove methods edit
 * that DOM and then write the full document back over the same file with a Transformer.
 */
package com.garlavo.jp.utils;

import android.content.Context;
import android.util.Xml;

import com.garlavo.jp.data.PackageRecord;
import com.garlavo.jp.storage.AppConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class InstallInfoStore {

	private static final String TAG = InstallInfoStore.class.getSimpleName();
	/**
	 * Shared by every method; set once, by the first setFilePath call that finds it empty.
	 */
	private static String filePath = "";

	/**
	 * Removes every InstallInfo whose app_id equals aId, so duplicate records for one id all go;
	 * an id of zero or below never matches. The file is rewritten even when nothing was removed.
	 */
	public static void removeInstallInfo(int aId) {
		Document document = loadDocument();
		NodeList installIdList = document.getElementsByTagName("app_id");
		for (int i = 0; i < installIdList.getLength(); i++) {
			String aIdStr = installIdList.item(i).getFirstChild().getTextContent();
			int installId = Integer.parseInt(aIdStr);
			if (aId > 0 && aId == installId) {
				Node appNode = installIdList.item(i).getParentNode();
				// The InstallInfo parent is detached from the document's first child, which in a
				// file written by createEmptyFile is the InstallInfos root.
				document.getFirstChild().removeChild(appNode);
				// the list is live, so the next app_id has moved down to i
				i--;
			}
		}
		TransformerFactory transformerFactory;
		try {
			transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transformerFactory.newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one InstallInfo with app_id, install_package and app_version children under the
	 * first InstallInfos element, then rewrites the file. Nothing checks for an existing record
	 * with the same id, so two calls for one app store two records. Any exception along the way is
	 * printed and swallowed.
	 */
	public static void addInstallInfo(int aId, String packageName, String appVersion) {

		Document document = null;
		try {
			document = loadDocument();
			NodeList installInfoList = document.getElementsByTagName("InstallInfos");
			Node installInfo = document.createElement("InstallInfo");

			Node appId = document.createElement("app_id");
			appId.appendChild(document.createTextNode(String.valueOf(aId)));

			Node installPackage = document.createElement("install_package");
			installPackage.appendChild(document.createTextNode(packageName));

			Node appVersionNode = document.createElement("app_version");
			appVersionNode.appendChild(document.createTextNode(appVersion));

			installInfo.appendChild(appId);
			installInfo.appendChild(installPackage);
			installInfo.appendChild(appVersionNode);
			installInfoList.item(0).appendChild(installInfo);

			TransformerFactory transformerFactory;
			Transformer transformer;
			transformerFactory = TransformerFactory.newInstance();
			transformer = transformerFactory.newTransformer();
			transformer.transform(new DOMSource(document), new StreamResult(new File(filePath)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * On first run, builds a path to installInfos.xml in the app's private jp_resend directory and
	 * saves it in AppConfig; later runs reuse the saved path.
	 */
	public static void initStore(Context context) {
		if (StringUtils.isEmpty(AppConfig.getResendFilePath())) {
			String rootPath = context.getDir("jp_resend", Context.MODE_PRIVATE).getPath();
			String resendFilePath = rootPath + File.separator + "installInfos.xml";
			AppConfig.setResendFilePath(resendFilePath);
		}
		setFilePath(AppConfig.getResendFilePath());
		if (!FileUtils.fileExists(filePath)) {
			createEmptyFile();
		}
	}

	/**
	 * Only the first non-empty path takes effect; once filePath is set, later calls leave it
	 * unchanged.
	 */
	public static void setFilePath(String path) {
		if (StringUtils.isEmpty(filePath)) {
			filePath = path;
		}
	}

	/**
	 * True when the InstallInfos root has any child node; a file that fails to parse gives false.
	 */
	public static boolean hasInstallInfos() {
		boolean hasInfos = false;
		Document document = loadDocument();
		if (document != null) {
			NodeList installInfos = document.getElementsByTagName("InstallInfos");
			if (installInfos != null && installInfos.item(0).hasChildNodes()) {
				hasInfos = true;
			}
		}
		return hasInfos;
	}

	/**
	 * Builds one PackageRecord per InstallInfo by pairing the i-th app_id, install_package and
	 * app_version elements in document order. Each record therefore needs all three elements with
	 * text, and app_id must parse as an int.
	 */
	public static ArrayList<PackageRecord> getInstallInfos() {
		Document document = loadDocument();
		NodeList packageNodes = document.getElementsByTagName("InstallInfo");
		ArrayList<PackageRecord> localRecords = new ArrayList<PackageRecord>();
		for (int i = 0; i < packageNodes.getLength(); i++) {
			PackageRecord item = new PackageRecord();
			item.setAppId(Integer.parseInt(document.getElementsByTagName("app_id").item(i)
					.getFirstChild().getNodeValue()));
			item.setPackageName(document.getElementsByTagName("install_package").item(i).getFirstChild()
					.getNodeValue());
			item.setVersionName(document.getElementsByTagName("app_version").item(i)
					.getFirstChild().getNodeValue());
			localRecords.add(item);
		}
		return localRecords;
	}

	/**
	 * Writes a UTF-8 declaration marked standalone and an empty InstallInfos root, the skeleton
	 * that addInstallInfo appends into. Returns false if the file or its stream cannot be created
	 * or the write fails.
	 */
	private static boolean createEmptyFile() {
		boolean succeed = true;
		File newXmlFile = new File(filePath);
		try {
			newXmlFile.createNewFile();
		} catch (IOException e) {
			DebugLog.logWarning(TAG, "exception in createNewFile() method");
			return false;
		}
		// we have to bind the new file with a FileOutputStream
		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newXmlFile);
		} catch (FileNotFoundException e) {
			DebugLog.logWarning(TAG, "can't create FileOutputStream");
			return false;
		}
		// we create a XmlSerializer in order to write xml data
		XmlSerializer serializer = Xml.newSerializer();
		try {
			// we set the FileOutputStream as output for the serializer, using
			// UTF-8 encoding
			serializer.setOutput(fileos, "UTF-8");
			// Write <?xml declaration with encoding (if encoding not null) and
			// standalone flag (if standalone not null)
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.startTag(null, "InstallInfos");
			serializer.endTag(null, "InstallInfos");
			serializer.endDocument();
			serializer.flush();
			fileos.close();
		} catch (Exception e) {
			DebugLog.logWarning("Exception", "error occurred while creating xml file");
			succeed = false;
		}

		return succeed;
	}

	/**
	 * Parses the file afresh on each call; any failure, such as a missing or malformed file,
	 * yields null.
	 */
	private static Document loadDocument() {
		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(filePath));
		} catch (Exception ignore) {
		}
		return document;
	}
}
