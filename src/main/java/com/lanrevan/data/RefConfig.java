package com.lanrevan.data;

import android.content.Context;
import android.util.Xml;

import com.lanrevan.payment.PayInit;
import com.lanrevan.verification.CommonUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the merchant's ref file from the app's assets. Each element under the root is a section of
 * entries; the "LanreVan" section holds the merchant settings and every other section the price
 * list of one channel:
 *
 * <pre>
 * &lt;ref&gt;
 *   &lt;LanreVan&gt;
 *     &lt;entry name="lanreVan_JMT_1001"&gt;merchant key&lt;/entry&gt;
 *     &lt;entry name="productId"&gt;1&lt;/entry&gt;
 *     &lt;entry name="promotionId"&gt;1&lt;/entry&gt;
 *   &lt;/LanreVan&gt;
 *   &lt;SMS&gt;
 *     &lt;entry name="10 THB"&gt;10&lt;/entry&gt;
 *   &lt;/SMS&gt;
 * &lt;/ref&gt;
 * </pre>
 *
 * Every section is also put into PayInit.refEntries under its name.
 */
public class RefConfig {
	private Map entries = new LinkedHashMap();

	public RefConfig(Context context, String fileName) throws XmlPullParserException, IOException {
		InputStream in = context.getAssets().open(fileName);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			LinkedHashMap section = null;
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getDepth() == 2) {
					section = new LinkedHashMap();
					PayInit.refEntries.put(parser.getName(), section);
					if ("LanreVan".equals(parser.getName())) {
						entries = section;
					}
				} else if (parser.getDepth() == 3 && section != null) {
					String name = parser.getAttributeValue(null, "name");
					section.put(name, parser.nextText().trim());
				}
			}
		} finally {
			in.close();
		}
	}

	public Map getEntries() {
		return entries;
	}

	public int getProductId() {
		return CommonUtils.toIntOrDefault((String) entries.get("productId"), 0);
	}

	public String getPromotionId() {
		String promotionId = (String) entries.get("promotionId");
		return promotionId == null ? Defaults.DEFAULT_PROMOTION_ID : promotionId;
	}
}
