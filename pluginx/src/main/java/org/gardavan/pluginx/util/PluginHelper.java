/*
 * Sets up and packages plugin directories on disk, and converts plugin descriptors into DTOs that
 * hold XML strings. The createPluginPackage overloads make the package directory and its
 * portraits, helps, deps and resDescs subdirectories through createDirectory. They then write one
 * or more descriptor XML files with a DefaultDocumentFormater driven by a
 * PluginDescriptorFormatter. packagePlugin zips a prepared directory. toPluginDescriptorDto copies
 * descriptor fields and turns the nested parameters, compox descriptors and resource descriptors
 * into XML text.
 */
package org.gardavan.pluginx.util;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.pluginx.PluginDescriptor;
import org.gardavan.pluginx.PluginDescriptorDto;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.dev.PluginDescriptorFormatter;
import org.gardavan.pluginx.dev.PluginResourceDescriptorsFormatter;
import org.gardavan.util.io.ZipUtils;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class PluginHelper {
    /**
     * Subdirectory and file names used inside each package directory. The base name of
     * PLUGIN_DESCRIPTOR_FILE serves as the default descriptor name.
     */
    public static final String PORTRAIT_DIR = "portraits";
    public static final String DEPS_DIR = "deps";
    public static final String RES_DESCS_DIR = "resDescs";
    public static final String HELP_DOC_PATH = "helps";
    public static final String PLUGIN_DESCRIPTOR_FILE = "plugin.xml";

    /**
     * 
     * 创建插件包（插件包目录存放插件所需的文件），该文件目录结构:
     * ---{pluginName}：扩展目录
     * ------{PluginName}.xml：插件描述符
     * ------portraits：插件头像文件存放的目录
     * ------helps：插件帮助文件（json文件）存放的目录
     * ------deps：插件Jar包存放的目录
     * ------resDescs：资源描述符文件存放的目录
     * 
     * @param packageName
     *            包的存放路径
     * @param pluginDescriptorFormatter
     *            插件描述符的格式化器
     * @throws XmlAccessException 
     */
    public static void createPluginPackage(String packageName,
	    PluginDescriptorFormatter pluginDescriptorFormatter) throws XmlAccessException {
	// the ".xml" extension is appended again when the descriptor is written
	createPluginPackage(packageName, pluginDescriptorFormatter,
		PLUGIN_DESCRIPTOR_FILE.substring(0,
			PLUGIN_DESCRIPTOR_FILE.lastIndexOf('.')));
    }

    /**
     * 
     * 创建插件包（插件包目录存放插件所需的文件），该文件目录结构:
     * ---{pluginName}：扩展目录
     * ------{pluginFileName}.xml：插件描述符
     * ------portraits：插件头像文件存放的目录
     * ------helps：插件帮助文件（json文件）存放的目录
     * ------deps：插件Jar包存放的目录
     * ------resDescs：资源描述符文件存放的目录
     * 
     * @param packageName
     *            包的存放路径
     * @param pluginDescriptorFormatter
     *            插件描述符的格式化器
     * @param pluginFileName
     *            插件描述符名称
     * @throws XmlAccessException 
     */
    public static void createPluginPackage(String packageName,
	    PluginDescriptorFormatter pluginDescriptorFormatter,
	    String pluginFileName) throws XmlAccessException {
	// All validation runs before anything is created, so bad arguments leave the file system
	// untouched.
	Validate.notEmpty(packageName, "packageName is empty!");
	Validate.notNull(pluginDescriptorFormatter, "pluginDescriptorFormatter is null!");
	Validate.notEmpty(pluginFileName, "pluginFileName is empty!");
	// The directories are created before the descriptor, so the descriptor's parent already
	// exists. Existing directories are reused rather than cleared.
	File packageDir = createDirectory(packageName);
	createDirectory(String.format("%s/%s", packageDir.getPath(), PORTRAIT_DIR));
	createDirectory(String.format("%s/%s", packageDir.getPath(), HELP_DOC_PATH));
	createDirectory(String.format("%s/%s", packageDir.getPath(), DEPS_DIR));
	createDirectory(String.format("%s/%s", packageDir.getPath(), RES_DESCS_DIR));
	// With packageName 'out/p' and pluginFileName 'plugin', the descriptor is written to
	// 'out/p/plugin.xml'.
	createPluginDescriptor(String.format("%s/%s.%s", packageDir.getPath(),
		pluginFileName, "xml"), pluginDescriptorFormatter);
    }

    /**
     * 
     * 创建插件包（插件包目录用于存放插件所需文件），该文件目录结构:
     * ---{pluginName}：扩展目录
     * ------{PluginName}.xml：插件描述符
     * ------portraits：插件头像文件存放的目录
     * ------helps：插件帮助文件（json文件）存放的目录
     * ------deps：插件Jar包存放的目录
     * ------resDescs：资源描述符文件存放的目录
     * 
     * @param packageName
     *            包的存放路径
     * @param pluginDescriptorFormatterMap
     *            插件描述符Map，Key：扩展描述符路径，Value：插件描述符的格式化器
     * @throws XmlAccessException 
     */
    public static void createPluginPackage(String packageName,
	    Map<String, PluginDescriptorFormatter> pluginDescriptorFormatterMap) throws XmlAccessException {
	// An empty map is rejected, so every package created here gets at least one descriptor.
	Validate.notEmpty(packageName, "packageName is empty!");
	Validate.notEmpty(pluginDescriptorFormatterMap, "pluginDescriptorFormatterMap is empty!");
	File packageDir = createDirectory(packageName);
	createDirectory(String.format("%s/%s", packageDir.getPath(), PORTRAIT_DIR));
	createDirectory(String.format("%s/%s", packageDir.getPath(), HELP_DOC_PATH));
	createDirectory(String.format("%s/%s", packageDir.getPath(), DEPS_DIR));
	createDirectory(String.format("%s/%s", packageDir.getPath(), RES_DESCS_DIR));
	// Each key is a descriptor's base name, so key 'a' writes 'a.xml' in the package directory.
	// Files are written in the map's iteration order. A failure stops the loop, and files written
	// before it remain.
	for (Map.Entry<String, PluginDescriptorFormatter> entry : pluginDescriptorFormatterMap
		.entrySet()) {
	    createPluginDescriptor(String.format("%s/%s.%s", packageDir
		    .getPath(), entry.getKey(), "xml"), entry.getValue());
	}
    }

    /**
     * The formatter supplies the content, and DefaultDocumentFormater writes it to descriptorFile
     * as XML.
     */
    protected static void createPluginDescriptor(String descriptorFile,
	    PluginDescriptorFormatter pluginDescriptorFormatter) throws XmlAccessException {
	DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
	defaultDocumentFormater.setFormater(pluginDescriptorFormatter);
	
	defaultDocumentFormater.exportObjectToFile(descriptorFile);
    }

    /**
     * Returns the directory as is if it exists, and throws IllegalArgumentException if the path is
     * a regular file. Otherwise it creates the directory together with any missing parents.
     */
    protected static File createDirectory(String dirPath) {
	File dir = new File(dirPath);
	if (dir.exists()) {
	    if (dir.isFile()) {
		throw new IllegalArgumentException(String.format(
			"The path '%s' is a file!", dirPath));
	    }
	    return dir;
	}
	dir.mkdirs();
	return dir;
    }

    public static void packagePlugin(String packageName) throws IOException {
	Validate.notEmpty(packageName, "packageName is empty!");
	// The archive name keeps only the last path element: 'out/myplugin' gives 'myplugin.zip' with
	// no directory part.
	File dir = new File(packageName);
	String zipFile = String.format("%s.zip", dir.getName());
	ZipUtils.zipDirectory(packageName, true, false, zipFile);
    }

    /**
     * Scalar fields are copied as they are, while parameters, compox descriptors and resource
     * descriptors are turned into XML strings. Both pluginDescriptor and its getParameters()
     * result must be non-null, because both are dereferenced.
     */
    public static PluginDescriptorDto toPluginDescriptorDto(
	    PluginDescriptor pluginDescriptor) throws XmlAccessException {
	PluginDescriptorDto pluginDto = new PluginDescriptorDto();
	pluginDto.setName(pluginDescriptor.getName());
	pluginDto.setAlias(pluginDescriptor.getAlias());
	pluginDto.setType(pluginDescriptor.getType());
	pluginDto.setLang(pluginDescriptor.getLang());
	pluginDto.setPortrait(pluginDescriptor.getPortrait());
	pluginDto.setProvider(pluginDescriptor.getProvider());
	pluginDto.setVersion(pluginDescriptor.getVersion());
	pluginDto.setPluginInterface(pluginDescriptor.getPluginInterface());
	pluginDto.setPluginJar(pluginDescriptor.getPluginJar());
	pluginDto.setEnvInitCommand(pluginDescriptor.getEnvInitCommand());
	pluginDto.setProps(pluginDescriptor.getProps());
	pluginDto.setParametersXml(ParameterUtils.toXmlString(pluginDescriptor
		.getParameters().getParameters()));
	pluginDto.setCompoxDescriptorsXml(CompoxUtils
		.list2XmlString(pluginDescriptor.getCompoxDescriptors()));
	pluginDto.setPluginResourceDescriptorsXml(toXmlString(pluginDescriptor
		.getPluginResourceDescriptors()));
	return pluginDto;
    }

    /**
     * Wraps the whole list in one PluginResourceDescriptorsFormatter so that it becomes a single
     * XML document string.
     */
    protected static String toXmlString(
	    List<PluginResourceDescriptor> pluginResourceDescriptors) throws XmlAccessException {
	DefaultDocumentFormater documentFormater = new DefaultDocumentFormater();
	PluginResourceDescriptorsFormatter pluginResourceDescriptorsFormatter = new PluginResourceDescriptorsFormatter();
	pluginResourceDescriptorsFormatter
		.setPluginResourceDescriptors(pluginResourceDescriptors);
	documentFormater.setFormater(pluginResourceDescriptorsFormatter);
	return documentFormater.exportObjectToString();
    }
}
