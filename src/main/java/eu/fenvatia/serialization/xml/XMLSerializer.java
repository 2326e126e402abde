package eu.fenvatia.serialization.xml;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes and reads beans as XML through java.beans' XMLEncoder and XMLDecoder.
 */
public class XMLSerializer {

	public static void serialize(Object obj, OutputStream os) throws Exception {
		// properties whose getter carries @XMLIgnore are transient to the encoder
		for (PropertyDescriptor pd : Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors()) {
			if ((pd.getReadMethod() != null) && pd.getReadMethod().isAnnotationPresent(XMLIgnore.class)) {
				pd.setValue("transient", Boolean.TRUE);
			}
		}
		XMLEncoder encoder = new XMLEncoder(os);
		encoder.writeObject(obj);
		encoder.close();
	}
	
	public static Object deserialize(InputStream is, Class clazz) throws Exception {
		XMLDecoder decoder = new XMLDecoder(is);
		Object ret = decoder.readObject();
		decoder.close();
		return clazz.cast(ret);
	}
}
