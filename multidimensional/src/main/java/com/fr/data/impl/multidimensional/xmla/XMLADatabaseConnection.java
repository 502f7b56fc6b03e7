/*
 * Describes an XMLA OLAP data source as connection settings (URL, user, password, catalog, XMLA
 * database name) that round-trip through XML attributes, with the password encoded on write and
 * decoded on read. createConnection loads the olap4j XMLA driver, adds the catalog to the URL and
 * opens a JDBC connection, which getOlapConnection unwraps into an OlapConnection. The browsing
 * methods (catalogs, cubes, measures, dimensions) each open their own connection and close it
 * before returning. getAllDimensions also calls getAllMeasures, so one dimension lookup opens two
 * connections. The catalog must be set before getAllCubes returns any cube names.
 */
package com.fr.data.impl.multidimensional.xmla;

import com.fr.base.FRContext;
import com.fr.data.impl.Connection;
import com.fr.data.impl.multidimensional.MultiDatabaseConnection;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.stable.CodeUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.olap4j.OlapConnection;
import org.olap4j.OlapException;
import org.olap4j.OlapWrapper;
import org.olap4j.metadata.Catalog;
import org.olap4j.metadata.Cube;
import org.olap4j.metadata.Dimension;
import org.olap4j.metadata.Hierarchy;
import org.olap4j.metadata.Level;
import org.olap4j.metadata.Measure;
import org.olap4j.metadata.Member;
import org.olap4j.metadata.NamedList;

/**
 * 多维db数据库链接
 */
public class XMLADatabaseConnection implements Connection, MultiDatabaseConnection {

	public static final String XMLA_TAG = "XMLADatabaseAttr";
	public static final String XMLA_DRIVER = "org.olap4j.driver.xmla.XmlaOlap4jDriver";

	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to the olap4j XMLA driver; readXML and writeXML never touch it, so a connection
	 * restored from XML keeps whatever driver the instance already had.
	 */
	private String driver = XMLA_DRIVER;
    private String url = "";
    private String user = "";
    private String password = "";
    private String catalog = "";
    // XMLA数据库名
    private String xmlaDatabaseName = "";

	public XMLADatabaseConnection() {
	}

	/**
	 * 创建一个新的多维数据源
	 *
	 * @param url          数据源地址
	 * @param user         用户名
	 * @param password     密码
	 * @param catlog       catalog名
	 * @param xmlaDataBase XMLA数据库名
	 */
	public XMLADatabaseConnection(String url, String user, String password, String catlog, String xmlaDataBase) {
		// The driver is not a parameter, so it stays at the XMLA default.
		setURL(url);
		setUser(user);
		setPassword(password);
		setCatalog(catlog);
		setXmlaDatabaseName(xmlaDataBase);
	}

	/**
	 * Reads the XML.
	 * <p>
	 * The read method and the write method should better use the same tag.
	 *
	 * @param reader the XMLableReader used to read the XML
	 * @see XMLableReader
	 */
	public void readXML(XMLableReader reader) {
		// Only a child node tagged XMLA_TAG is applied. An attribute missing from the XML leaves
		// the current field value unchanged, because the null default skips its setter.
		if (reader.isChildNode()) {
			if (XMLA_TAG.equals(reader.getTagName())) {
				String tmpVal;
				if ((tmpVal = reader.getAttrAsString("url", null)) != null) {
					this.setURL(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("user", null)) != null) {
					this.setUser(tmpVal);
				}

				if ((tmpVal = reader.getAttrAsString("password", null)) != null) {
                    // Stored passwords are encoded by writeXML, so they must be decoded here
                    // before use.
                    this.setPassword(CodeUtils.passwordDecode(tmpVal));
                }

                if ((tmpVal = reader.getAttrAsString("catalog", null)) != null) {
                    this.setCatalog(tmpVal);
                }

                if ((tmpVal = reader.getAttrAsString("xmlaDatabaseName", null)) != null) {
                    this.setXmlaDatabaseName(tmpVal);
                }
            }
        }
    }

    /**
     * Write the XML.
     * <p>
     * The read method and the write method should better use the same tag.
     *
     * @param writer the XMLPrintWriter used to write the XML
     * @see XMLPrintWriter
     */
    public void writeXML(XMLPrintWriter writer) {
        // The driver is not written, and every other field is written even when empty; the tag
        // name matches the one readXML checks for.
        writer.startTAG(XMLA_TAG)
                .attr("url", this.url)
                .attr("user", this.user)
                .attr("password", CodeUtils.passwordEncode(this.password))
                .attr("catalog", this.catalog)
                .attr("xmlaDatabaseName", this.xmlaDatabaseName);
        writer.end();
    }

    /**
     * 配置原编码
     * <p>
     * <b>默认可以忽略</b>
     *
     * @param originalCharsetName 字符编码
     */
    public void setOriginalCharsetName(String originalCharsetName) {
        // do nothing
    }

    public String getNewCharsetName() {
        return null;
    }

    /**
     * Method getDriver
     *
     * @return driver
     */
    public String getDriver() {
        return driver;
    }

    /**
     * 配置新编码
     * <p>
     * <b>默认可以忽略</b>
     *
     * @param newCharsetName 字符编码
     */
    public void setNewCharsetName(String newCharsetName) {
        // do nothing
    }

    public void testConnection() throws Exception {
        // The connection returned by createConnection is cast to OlapWrapper, so the driver must
        // be an olap4j driver for this cast and the unwrap to succeed.
        OlapWrapper wrap = (OlapWrapper) createConnection();
        try (OlapConnection conn = wrap.unwrap(OlapConnection.class)) {
            // Fetching the cubes forces a real round trip to the server. Any failure propagates as
            // the exception that signals a failed test, and the connection is closed by
            // try-with-resources.
            conn.getOlapSchema().getCubes();
        }
	}

	public java.sql.Connection createConnection() throws Exception {
		// Loading the driver class lets DriverManager find it by URL.
		Class.forName(driver);
		StringBuilder conURL = new StringBuilder(url);
        // A blank catalog leaves the URL as is. Otherwise ";Catalog=" and the catalog are
        // appended, so URL "U" with catalog "C" becomes "U;Catalog=C".
        String finalUrl = StringUtils.isBlank(catalog) ? url : conURL.append(";Catalog=").append(catalog).toString();
		return DriverManager.getConnection(finalUrl, user, password);
	}

	/**
	 * Clones this object.
	 *
	 * @return a copy of this instance
	 * @throws CloneNotSupportedException the copy fails
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields one by one; since they are all Strings, the copy shares
		// no mutable state with the original.
		return super.clone();
	}

	/**
	 * 返回URL
	 *
	 * @return URL
	 */
	public String getURL() {
		return this.url;
	}

	/**
	 * 返回用户名
	 *
	 * @return 用户名
	 */
	public String getUser() {
		return this.user;
	}

	/**
	 * 返回密码
	 *
	 * @return 密码
	 */
	public String getPassword() {
		return this.password;
	}

	/**
	 * 设置驱动
	 *
	 * @param driver 驱动名
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * 设置URL
	 *
	 * @param url URL
	 */
	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * 设置用户名
	 *
	 * @param user 用户名
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * 设置密码
	 *
	 * @param password 密码
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 返回原编码，始终为null
	 *
	 * @return charset name
	 */
	public String getOriginalCharsetName() {
		return null;
	}

	/**
	 * Test if object equals to the current instance
	 *
	 * @param obj An object to be tested
	 * @return If equals return true, else false.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof XMLADatabaseConnection)) {
			return false;
		}

		XMLADatabaseConnection other = (XMLADatabaseConnection) obj;
		// Only driver, URL, user and password are compared, so two connections that differ only in
		// catalog or XMLA database name are equal. hashCode uses the same four fields, which keeps
		// the two consistent.
		if (ComparatorUtils.equals(this.driver, other.driver) &&
				ComparatorUtils.equals(this.url, other.url) &&
				ComparatorUtils.equals(this.user, other.user) &&
				ComparatorUtils.equals(this.password, other.password)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(this.driver, this.url, this.user, this.password);
	}

	/**
	 * 获取OlapConnection
	 *
	 * @return OlapConnection
	 * @throws Exception 创建连接失败
	 */
	public OlapConnection getOlapConnection() throws Exception {
		// The caller owns the returned connection and must close it; the methods below do this
		// with try-with-resources.
		java.sql.Connection con = createConnection();
		OlapWrapper wrap = (OlapWrapper) con;
		return wrap.unwrap(OlapConnection.class);
	}

	public String[] getAllCatalog() throws Exception {
		// Lists the catalogs the server exposes, which works even when no catalog is set, because
		// the URL is then left without one.
		try (OlapConnection con = (getOlapConnection())) {
			NamedList<Catalog> catalogs = con.getOlapCatalogs();

			int size = catalogs.size();
			String[] allCatalog = new String[size];

			// 获取全部catalog
			for (int i = 0; i < size; i++) {
				// Names are copied in the order the server returns them.
				allCatalog[i] = catalogs.get(i).getName();
			}
			return allCatalog;
		}
	}

	/**
	 * 获取全部的cube
	 *
	 * @return cube名数组，catalog为空时返回null
	 */
	@Override
	public String[] getAllCubes() throws Exception {
		// Without a catalog there is no schema to browse, so null is returned instead of an empty
		// array.
		if (StringUtils.isBlank(getCatalog())) {
			return null;
		}
		try (OlapConnection con = getOlapConnection()) {
			// The schema comes from the catalog that createConnection put into the URL.
			NamedList<Cube> cubes = con.getOlapSchema().getCubes();
			int num = cubes.size();
			String[] cubeArray = new String[num];
			for (int i = 0; i < num; i++) {
				cubeArray[i] = cubes.get(i).getName();
			}
			return cubeArray;
		}
	}

	/**
	 * 获取cube的全部度量值
	 *
	 * @param cube cube名
	 * @return 度量值唯一名数组
	 */

	public String[] getAllMeasures(String cube) {
		if (StringUtils.isBlank(cube)) {
			return null;
		}
		try (OlapConnection conn = getOlapConnection()) {
			// The cube is looked up by its plain name, and the measures' unique names are
			// returned, not their plain names.
			List<Measure> meas = conn.getOlapSchema().getCubes().get(cube).getMeasures();
			int size = meas.size();
			String[] allMeasure = new String[size];
			for (int i = 0; i < size; i++) {
				allMeasure[i] = meas.get(i).getUniqueName();
			}
			return allMeasure;
		} catch (Exception e) {
			// Any failure, including a connection error, is logged and reported as an empty array,
			// not as an exception.
			FRContext.getLogger().error(e.getMessage(), e);
			return new String[0];
		}
	}

	/**
	 * 获取全部的维度 大维 小维 级别维所有维一起返回
	 *
	 * @param cube cube名
	 * @return 维度数组
	 */
	public String[][] getAllDimensions(String cube) {

		if (StringUtils.isBlank(cube)) {
			return null;
		}
		// The result holds three rows: [0] dimension unique names, [1] hierarchy unique names, [2]
		// level unique names. They are collected across all non-measure dimensions.
		String[][] allDimension = new String[3][];
		try (OlapConnection conn = getOlapConnection()) {
			NamedList<Dimension> dimension = conn.getOlapSchema().getCubes().get(cube).getDimensions();

			int dmSize = dimension.size();
			ArrayList<String> dmList = new ArrayList<String>();
			dmList.ensureCapacity(dmSize);

			ArrayList<String> hyList = new ArrayList<String>();
			ArrayList<String> leList = new ArrayList<String>();

			// This opens a second connection through getAllMeasures. getAllMeasures reports
			// failures as an empty array, so this set is then empty and no dimension is skipped
			// for being a measure.
			HashSet<String> allMeasureSet = new HashSet<String>(Arrays.asList(getAllMeasures(cube)));

			for (int i = 0; i < dmSize; i++) {
				String dmUniqueName = dimension.get(i).getName();
				// 如果此维度是度量值，或者为(Measures)，则跳过
				if (ComparatorUtils.equals(dmUniqueName, "Measures") || allMeasureSet.contains(dmUniqueName)) {
					continue;
				}
				//得到的是大维的uniquename
				dmList.add(dimension.get(i).getUniqueName());

				ArrayList<String> hy = getHierarchy(dimension.get(i));
				hyList.addAll(hy);

				NamedList<Hierarchy> hierarchys = dimension.get(i).getHierarchies();
				// If, after this dimension is added, the hierarchy names gathered so far equal the
				// dimension names in the same order, the method stops and returns member paths for
				// this dimension. For example, a first dimension "[Time]" whose only hierarchy is
				// also "[Time]" leaves both lists as ["[Time]"], so its member paths are returned.
				// That result has a different shape from the three-row layout.
				if (ComparatorUtils.equals(hyList, dmList)) {
					return getDimensionFromLevels(hierarchys);
				}
				int hyNum = hierarchys.size();
				for (int index = 0; index < hyNum; index++) {
					ArrayList<String> levels = getLevels(hierarchys.get(index));
					leList.addAll(levels);
				}
			}
			// Reached only when no dimension triggered the early return above; the lists become
			// the three rows.
			String[] dData = dmList.toArray(new String[dmList.size()]);
			String[] hyData = hyList.toArray(new String[hyList.size()]);
			String[] levelData = leList.toArray(new String[leList.size()]);
			allDimension[0] = dData;
			allDimension[1] = hyData;
			allDimension[2] = levelData;
			hyList = null;
			leList = null;
			dmList = null;
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
			// On any failure the error is logged and an empty array is returned, so callers see no
			// exception.
			return new String[0][0];
		}
		return allDimension;
	}

	/**
	 * Only the first hierarchy is used. An empty hierarchy list gives an empty array rather than
	 * an exception.
	 */
	private String[][] getDimensionFromLevels(NamedList<Hierarchy> hierarchys) throws OlapException {
		if(hierarchys.isEmpty()){
			return new String[0][0];
		}
		NamedList<Level> levels = hierarchys.get(0).getLevels();
        String[][] allDimension = new String[levels.size()][];
        // 级别按从深到浅的顺序放入结果
        for (int k = 0; k < levels.size(); k++) {
            // The index is reversed, so row 0 holds the last (deepest) level. With levels Year,
            // Month, Day, the rows are Day, Month, Year.
            Level level = levels.get(levels.size() - k - 1);
            List<Member> members = level.getMembers();
            allDimension[k] = new String[members.size()];
            for (int j = 0; j < members.size(); j++) {
                // Each member is recorded with its full ancestor path, so equally named members
                // under different parents stay distinct.
                allDimension[k][j] = getFamilyName(members.get(j));
            }
        }
        return allDimension;
    }

    private String getFamilyName(Member member) {
        String familyName = member.getUniqueName();
        // The loop stops when a member equals its own parent, or at a root, whose parent is
        // null. Each step prefixes
        // the parent's unique name with a dot, e.g. "[A]" under "[R]" becomes "[R].[A]".
        while (member.getParentMember() != null && !ComparatorUtils.equals(member, member.getParentMember())) {
            member = member.getParentMember();
            familyName = member.getUniqueName() + "." + familyName;
        }
        return familyName;
    }

	private boolean dmIsContainMeasure(String dmUniqueName, String cube) {
		// Opens a new connection through getAllMeasures on every call and scans the unique names
		// linearly.
		String[] meas = getAllMeasures(cube);
		int meaSize = meas.length;
		for (int i = 0; i < meaSize; i++) {
			if (ComparatorUtils.equals(meas[i], dmUniqueName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取层级
	 *
	 * @param dimension 维度
	 * @return 层级唯一名列表
	 */
	private ArrayList<String> getHierarchy(Dimension dimension) {
		// Returns hierarchy unique names in schema order, one per hierarchy.
		NamedList<Hierarchy> hierarchys = dimension.getHierarchies();
		int hySize = hierarchys.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(hySize);
		for (int i = 0; i < hySize; i++) {
			result.add(hierarchys.get(i).getUniqueName());
		}
		return result;
	}

	/**
	 * 获取级别维
	 *
	 * @param hierarchy 层级
	 * @return 级别唯一名列表
	 */
	private ArrayList<String> getLevels(Hierarchy hierarchy) {
		NamedList<Level> levels = hierarchy.getLevels();
		int levelSize = levels.size();
		ArrayList<String> result = new ArrayList<String>();
		result.ensureCapacity(levelSize);
		String hyName = hierarchy.getName();
		for (int i = 0; i < levelSize; i++) {
			String levelName = levels.get(i).getName();
			// 跳过与层级同名的级别以及(All)级别
			if (ComparatorUtils.equals(hyName, levelName) || ComparatorUtils.equals(levelName, "(All)")) {
				continue;
			}
			result.add(levels.get(i).getUniqueName());
		}
		return result;
	}

	/**
	 * 返回catalog名
	 *
	 * @return catalog名
	 */
	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catlogName) {
        this.catalog = catlogName;
    }

    public String getXmlaDatabaseName() {
        return xmlaDatabaseName;
    }

    public void setXmlaDatabaseName(String xmlaDatabaseName) {
        this.xmlaDatabaseName = xmlaDatabaseName;
    }

    public String connectMessage(boolean status) {
        // An empty catalog wins over the status, so a true status still yields the failure text
        // with the catalog-required note. That note is also logged as an error.
        if (StringUtils.isEmpty(catalog)) {
            String catalogNotNull = Inter.getLocText("NOT_NULL_Des");
            FRContext.getLogger().error("catalog" + catalogNotNull + "!");
            return Inter.getLocText("Datasource-Connection_failed") + "! catalog" + catalogNotNull + "!";
        } else if (status) {
            return Inter.getLocText("Datasource-Connection_successfully") + "!";
        } else {
            return Inter.getLocText("Datasource-Connection_failed") + "!";
        }
    }

    @Override
    public void addConnection(List<String> list, String connectionName, Class<? extends Connection>[] accepts) {
        // The connection name is added once if this class matches any accepted type; break stops
        // further matches from adding it again.
        for (Class<? extends Connection> accept : accepts) {
            // The check is on this object's runtime class, so a subclass also matches an accepted
            // superclass.
            if (StableUtils.classInstanceOf(this.getClass(), accept)) {
                list.add(connectionName);
                break;
            }
        }
    }
}
