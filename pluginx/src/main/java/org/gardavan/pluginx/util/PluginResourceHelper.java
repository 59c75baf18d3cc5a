/*
 * Reads and writes a single PluginResourceDescriptor as XML, and copies one into a
 * PluginResourceDto. Each method pairs a new DefaultDocumentFormater with a new
 * PluginResourceDescriptorFormatter, so calls share no state. Reading imports into the formatter
 * and then takes the descriptor from it. Writing puts the descriptor into the formatter before
 * exporting.
 */
package org.gardavan.pluginx.util;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.lang3.Validate;
import org.gardavan.configx.parameter.util.ParameterUtils;
import org.gardavan.footstone.sightx.util.CompoxUtils;
import org.gardavan.pluginx.PluginResourceDescriptor;
import org.gardavan.pluginx.PluginResourceDto;
import org.gardavan.pluginx.dev.PluginResourceDescriptorFormatter;
import org.gardavan.util.xml.DefaultDocumentFormater;
import org.gardavan.util.xml.XmlAccessException;

public abstract class PluginResourceHelper {
    /**
     * Fails fast on a null stream, then parses the descriptor from the XML read out of it.
     */
    public static PluginResourceDescriptor readPluginResourceDescriptor(
	    InputStream inputStream) throws XmlAccessException {
	Validate.notNull(inputStream, "inputStream is null!");
	DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
	PluginResourceDescriptorFormatter pluginResourceDescriptorFormatter = new PluginResourceDescriptorFormatter();
	defaultDocumentFormater
		.setFormater(pluginResourceDescriptorFormatter);

	// The import fills the formatter, so the descriptor can only be taken from it after this call.
	defaultDocumentFormater.importObject(inputStream);
	return pluginResourceDescriptorFormatter
		.getPluginResourceDescriptor();

    }

    public static PluginResourceDescriptor readPluginResourceDescriptor(
	    String xmlData) throws XmlAccessException {
	// notEmpty rejects both null and empty strings, although the message mentions only null.
	Validate.notEmpty(xmlData, "xmlData is null!");
	DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
	PluginResourceDescriptorFormatter pluginResourceDescriptorFormatter = new PluginResourceDescriptorFormatter();
	defaultDocumentFormater
		.setFormater(pluginResourceDescriptorFormatter);

	defaultDocumentFormater.importObjectFromString(xmlData);
	return pluginResourceDescriptorFormatter
		.getPluginResourceDescriptor();

    }

    public static String write2String(
	    PluginResourceDescriptor pluginResourceDescriptor) throws XmlAccessException {
	Validate.notNull(pluginResourceDescriptor,
		"pluginResourceDescriptor is null!");
	DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
	PluginResourceDescriptorFormatter pluginResourceDescriptorFormatter = new PluginResourceDescriptorFormatter();
	defaultDocumentFormater
		.setFormater(pluginResourceDescriptorFormatter);

	// The descriptor must be set before export, because the formatter is the source of the
	// exported XML.
	pluginResourceDescriptorFormatter
		.setPluginResourceDescriptor(pluginResourceDescriptor);
	return defaultDocumentFormater.exportObjectToString();
    }

    public static void write2Stream(
	    PluginResourceDescriptor pluginResourceDescriptor, OutputStream outputStream) throws XmlAccessException {
	Validate.notNull(pluginResourceDescriptor,
		"pluginResourceDescriptor is null!");
	Validate.notNull(outputStream, "outputStream is null!");
	DefaultDocumentFormater defaultDocumentFormater = new DefaultDocumentFormater();
	PluginResourceDescriptorFormatter pluginResourceDescriptorFormatter = new PluginResourceDescriptorFormatter();
	defaultDocumentFormater
		.setFormater(pluginResourceDescriptorFormatter);
	pluginResourceDescriptorFormatter
		.setPluginResourceDescriptor(pluginResourceDescriptor);
	// Writes the XML to the caller's stream.
	defaultDocumentFormater.exportObject(outputStream);
    }

    /**
     * Mirrors PluginHelper.toPluginDescriptorDto for a resource: scalar fields are copied, and
     * parameters and compox descriptors become XML strings. The descriptor and its getParameters()
     * result must both be non-null.
     */
    public static PluginResourceDto toPluginResourceDto(
	    PluginResourceDescriptor pluginResourceDescriptor) throws XmlAccessException {
	PluginResourceDto pluginResourceDto = new PluginResourceDto();
	pluginResourceDto.setName(pluginResourceDescriptor.getName());
	pluginResourceDto.setAlias(pluginResourceDescriptor.getAlias());
	pluginResourceDto.setType(pluginResourceDescriptor.getType());
	pluginResourceDto.setLang(pluginResourceDescriptor.getLang());
	pluginResourceDto.setPortrait(pluginResourceDescriptor.getPortrait());
	pluginResourceDto.setProps(pluginResourceDescriptor.getProps());
	pluginResourceDto.setParametersXml(ParameterUtils
		.toXmlString(pluginResourceDescriptor.getParameters()
			.getParameters()));
	pluginResourceDto.setCompoxDescriptorsXml(CompoxUtils
		.list2XmlString(pluginResourceDescriptor.getCompoxDescriptors()));
	return pluginResourceDto;
    }
}
