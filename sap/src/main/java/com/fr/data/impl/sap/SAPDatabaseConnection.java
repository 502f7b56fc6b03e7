/*
 * Keeps the login settings of one SAP system and turns them into a JCo connection object through
 * reflection, so the JCo classes are needed only at run time. getConnection picks the API by Java
 * version: below 5 it calls the older JCO.createClient; otherwise it writes the settings to a
 * temporary destination file and asks JCoDestinationManager for that destination. testConnection
 * builds on getConnection and fetches one function template to prove that the login works. readXML
 * and writeXML persist the settings under one tag with the password encoded, and equals and
 * hashCode cover all eight settings.
 */
package com.fr.data.impl.sap;

import com.fr.data.impl.Connection;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

/**
 * SAP数据连接, 通过反射调用JCo取得连接.
 */
public class SAPDatabaseConnection implements Connection {
	/**
	 * Tag shared by readXML and writeXML, so a saved connection is found again when it is read
	 * back.
	 */
	private static final String XML_TAG = "SAPDatabaseAttr";
	/**
	 * Major Java version from which the JCoDestinationManager API is used; below it the older JCO
	 * class is called.
	 */
	private static final int JDK5 = 5;
	
	/**
	 * Class-wide lock: every instance writes the same destination file in the working directory,
	 * so one thread must not overwrite or delete that file while another is between writing it and
	 * getDestination.
	 */
	private static final Object LOCK = new Object();
	/**
	 * 应用服务器，必须输入
	 */
	private String ashost;
	/**
	 * 实例编号，必须输入
	 */
	private String sysnr;
	/**
	 * 登陆语言，默认为EN
	 */
	private String lang = "en";
	/**
	 * Client ID，必须输入
	 */
	private String client;
	/**
	 * Sap系统的登陆用户，必须输入
	 */
	private String user;
	/**
	 * 登陆用户的密码，必须输入
	 */
	private String passwd;
	
	/**
	 * 连接池容量，默认为3
	 */
	private String poolCapacity = "3";
	
	/**
	 * 峰值限制，默认为10
	 */
	private String peakLimit = "10";

	/**
	 * {@inheritDoc}
	 * 取得连接的具体实现
	 */
	public Object getConnection() throws Exception {
		if (StableUtils.getMajorJavaVersion() < JDK5) {
			Class jcoClass = GeneralUtils.classForName("com.sap.mw.jco.JCO");
			// The six String parameters match, in order, the arguments passed on the next line:
			// client, user, password, language, host and system number; testConnection calls
			// connect on the returned client itself.
			Method createClient = jcoClass.getMethod("createClient", String.class, String.class, String.class, String.class, String.class, String.class);
			return createClient.invoke(jcoClass, this.client, this.user, this.passwd, this.lang, this.ashost, this.sysnr);
		}
		
		// Properties is a Hashtable and rejects null values, so every field must be set first
		// (readXML fills defaults for all of them); an unset host or user ends here in a
		// NullPointerException.
		Properties connectProperties = new Properties();
		connectProperties.setProperty("jco.client.ashost", this.ashost);
		connectProperties.setProperty("jco.client.sysnr", this.sysnr);
		connectProperties.setProperty("jco.client.client", this.client);
		connectProperties.setProperty("jco.client.user", this.user);
		connectProperties.setProperty("jco.client.passwd", this.passwd);
		connectProperties.setProperty("jco.client.lang", this.lang);
		// 连接池最大个数
		connectProperties.setProperty("jco.destination.pool_capacity", this.poolCapacity);
		// 最大连接数
		connectProperties.setProperty("jco.destination.peak_limit", this.peakLimit);
		// JCo从临时写出的配置文件中读取目的地, 读取后删除
		synchronized (LOCK) {
			File cfg = new File("pool.jcoDestination");
			try {
				FileOutputStream fos = new FileOutputStream(cfg, false);
				// The host is written as the comment line of the file, and the stream is closed
				// before getDestination so the whole file is on disk when JCo reads it.
				connectProperties.store(fos, this.ashost);
				fos.close(); 
				Class destinationManager = GeneralUtils.classForName("com.sap.conn.jco.JCoDestinationManager");
				// The destination name pool matches the base name of the file written above, which
				// is how JCo finds these settings; the returned value is the destination object.
				return destinationManager.getMethod("getDestination", String.class).invoke(destinationManager, "pool");
			} finally {
				// The file with the password is removed whether or not getDestination succeeds.
				cfg.delete();
			}
		}
	}
	
	/**
	 * 连接测试
	 * @throws Exception 
	 */
	public void testConnection() throws Exception {
		// Success means the method returns normally; a failure at login or lookup surfaces as an
		// exception, with reflection wrapping JCo's own errors in InvocationTargetException. Both
		// paths fetch the RFC_READ_TABLE template, which needs a working login and repository
		// access.
		if (StableUtils.getMajorJavaVersion() < JDK5) {
			Object connection = getConnection();
			Method connectMethod = connection.getClass().getMethod("connect");
			connectMethod.invoke(connection);
			try {
				// The repository reads function metadata through the connected client, so it is
				// built only after connect succeeds; the finally block disconnects even when the
				// lookup throws.
				Constructor repositoryConstructor = GeneralUtils.classForName("com.sap.mw.jco.JCO$Repository").
						getDeclaredConstructor(String.class, connection.getClass());
				Object repository = repositoryConstructor.newInstance("Repository", connection);
				Method functionTemplateMethod = repository.getClass().getMethod("getFunctionTemplate", String.class);
				functionTemplateMethod.invoke(repository, "RFC_READ_TABLE");
			} finally {
				Method disConnectMethod = connection.getClass().getMethod("disconnect");
				disConnectMethod.invoke(connection);
			}
		} else {
			// This path has no connect or disconnect step: the destination from getConnection
			// hands out its repository directly.
			Object des = getConnection();
			Method repositoryMethod = des.getClass().getMethod("getRepository");
			Object repository = repositoryMethod.invoke(des);
			Method functionTemplateMethod = repository.getClass().getMethod("getFunctionTemplate", String.class);
			functionTemplateMethod.invoke(repository, "RFC_READ_TABLE");
			Method clearMethod = repository.getClass().getMethod("clear");
			clearMethod.invoke(repository);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addConnection(List<String> list, String connectionName, Class<? extends Connection>[] acceptTypes) {
		// Adds the name at most once, at the first accepted type this class is an instance of; an
		// empty acceptTypes array adds nothing.
		for (Class<? extends Connection> accept : acceptTypes) {
			if (StableUtils.classInstanceOf(getClass(), accept)) {
				list.add(connectionName);
				break;
			}
		}
	}

	/**
	 * 连接信息处理
	 */
	public String connectMessage(boolean status) {
		// Turns the outcome of a test into localized text with an exclamation mark appended.
		if(status){
			return Inter.getLocText("Datasource-Connection_successfully") + "!";
		}
		return Inter.getLocText("Datasource-Connection_failed") + "!";
	}

	/**
	 * 设置应用服务器
	 */
	public void setAshost(String ashost) {
		this.ashost = ashost;
	}
	
	/**
	 * 实例编号
	 */
	public void setSysnr(String sysnr) {
		this.sysnr = sysnr;
	}

	/**
	 * 设置对应的Client信息
	 * @param client 客户端.
	 */
	public void setClient(String client) {
		this.client = client;
	}

	/**
	 * 设置登陆使用的用户名.
	 * @param user 用户名
	 */
	public void setUser(String user) {
		this.user = user;
	}
	
	/**
	 * 设置用户密码.
	 * @param passwd 密码
	 */
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * 设置登录语言
	 * @param lang 语言
	 */
	public void setLang(String lang) {
		this.lang = lang;
	}
	
	/**
	 * 设置连接池容量
	 * @param poolCapacity 连接池容量
	 */
	public void setPoolCapacity(String poolCapacity) {
		this.poolCapacity = poolCapacity;
	}

	/**
	 * 设置峰值
	 * @param peakLimit 峰值限制
	 */
	public void setPeakLimit(String peakLimit) {
		this.peakLimit = peakLimit;
	}
	
	/**
	 * 返回应用服务器的值
	 * @return 应用服务器信息
	 */
	public String getAshost() {
		return ashost;
	}

	/**
	 * 返回实例序号信息
	 * @return 实例序号信息
	 */
	public String getSysnr() {
		return sysnr;
	}

	/**
	 * 返回client id的信息
	 * @return client id信息
	 */
	public String getClient() {
		return client;
	}

	/**
	 * 返回登陆用户的用户名信息
	 * @return 登陆用户名
	 */
	public String getUser() {
		return user;
	}
	
	/**
	 * 返回登陆用户的密码信息
	 * @return 登陆用户密码
	 */
	public String getPasswd() {
		return passwd;
	}

	/**
	 * 返回语言信息
	 * @return 语言信息
	 */
	public String getLang() {
		return lang;
	}
	
	/**
	 * 返回连接池容量
	 * @return 连接池容量
	 */
	public String getPoolCapacity() {
		return poolCapacity;
	}

	/**
	 * 返回峰值限制
	 * @return 峰值限制
	 */
	public String getPeakLimit() {
		return peakLimit;
	}

	/**
	 * {@inheritDoc}
	 * @return 返回null
	 */
	public String getOriginalCharsetName() {

		return null;
	}

	/**
	 * {@inheritDoc}
	 * 本类本实现为空，只提供接口支持
	 */
	public void setOriginalCharsetName(String originalCharsetName) {

	}

	/**
	 * {@inheritDoc}
	 * @return 返回null
	 */
	public String getNewCharsetName() {

		return null;
	}

	/**
	 * {@inheritDoc}
	 * @return 返回null
	 */
	public String getDriver() {

		return null;
	}

	/**
	 * {@inheritDoc}
	 * 本类本实现为空，只提供接口支持
	 */
	public void setNewCharsetName(String newCharsetName) {

	}

	/**
	 * {@inheritDoc}
	 * @return 返回null
	 */
	public java.sql.Connection createConnection() throws Exception {

		// There is no JDBC connection here; the JCo object is obtained through getConnection
		// instead.
		return null;
	}

	/**
	 * 读取xml信息
	 */
	public void readXML(XMLableReader reader) {
		// Only the SAPDatabaseAttr child is read and other nodes are ignored. A missing attribute
		// falls back to the default given beside it, so a missing sysnr becomes 00 and a missing
		// capacity becomes 3.
		if (reader.isChildNode()) {
			if(XML_TAG.equals(reader.getTagName())) {
				setAshost(reader.getAttrAsString("host", ""));
				setSysnr(reader.getAttrAsString("sysnr", "00"));
				setLang(reader.getAttrAsString("lang", "en"));
				setClient(reader.getAttrAsString("client", ""));
				setUser(reader.getAttrAsString("user", ""));
				// writeXML stores the password through CodeUtils.passwordEncode, so it is decoded
				// here before it is kept.
				setPasswd(CodeUtils.passwordDecode(reader.getAttrAsString("password", "")));
				setPoolCapacity(reader.getAttrAsString("capacity", "3"));
				setPeakLimit(reader.getAttrAsString("peaklimit", "10"));
			}
				
		}
	}

	/**
	 * 写入XML信息
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		// Null or empty fields are left out, and readXML then restores the default: an empty sysnr
		// is not written and reads back as 00.
		if(StringUtils.isNotEmpty(ashost)) {
			writer.attr("host", ashost);
		}
		if(StringUtils.isNotEmpty(sysnr)) {
			writer.attr("sysnr", sysnr);
		}		
		if(StringUtils.isNotEmpty(lang)) {
			writer.attr("lang", lang);
		}	
		if(StringUtils.isNotEmpty(client)) {
			writer.attr("client", client);
		}
		if(StringUtils.isNotEmpty(user)) {
			writer.attr("user", user);
		}
		if(StringUtils.isNotEmpty(passwd)) {
			writer.attr("password", CodeUtils.passwordEncode(passwd));
		}
		if(StringUtils.isNotEmpty(poolCapacity)) {
			writer.attr("capacity", poolCapacity);
		}
		if(StringUtils.isNotEmpty(peakLimit)) {
			writer.attr("peaklimit", peakLimit);
		}
		writer.end();
	}

	/**
	 * 判定是否连接方式是一样的
	 */
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof SAPDatabaseConnection)){
			return false;
		}
		
		SAPDatabaseConnection conn = (SAPDatabaseConnection) obj;
		// Every field, password included, must match; hashCode below hashes the same fields.
		if (ComparatorUtils.equals(this.ashost, conn.ashost)
				&& ComparatorUtils.equals(this.client, conn.client)
				&& ComparatorUtils.equals(this.lang, conn.lang)
				&& ComparatorUtils.equals(this.passwd, conn.passwd) 
				&& ComparatorUtils.equals(this.peakLimit, conn.peakLimit)  
				&& ComparatorUtils.equals(this.poolCapacity, conn.poolCapacity)  
				&& ComparatorUtils.equals(this.sysnr, conn.sysnr)
				&& ComparatorUtils.equals(this.user, conn.user)) {
			return true;
		}
		return false;
	}

	/**
	 * Hashes the fields that equals compares, so equal connections hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(ashost, client, lang, passwd, peakLimit, poolCapacity, sysnr, user);
	}
	
	/**
	 * {@inheritDoc}
	 * 克隆对象
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		SAPDatabaseConnection cloned = (SAPDatabaseConnection)super.clone();
		cloned.ashost = this.ashost;
		cloned.sysnr = this.sysnr;
		cloned.lang = this.lang;
		cloned.client = this.client;
		cloned.user = this.user;
		cloned.passwd = this.passwd;
		cloned.poolCapacity = this.poolCapacity;
		cloned.peakLimit = this.peakLimit;

		return cloned;
	}

}
