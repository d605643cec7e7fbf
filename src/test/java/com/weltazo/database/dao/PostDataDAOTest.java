/*
 * Exercises PostDataDAO's queue calls on one database: adding rows, querying by app id and status,
 * updating a status and deleting. The counts are traced through three rows spread over two app
 * ids.
 */
package com.weltazo.database.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltazo.database.table.PostDateTable;
import com.weltazo.em.SendType;
import com.weltazo.tool.AnalyticsTestBase;

import org.junit.Test;

public class PostDataDAOTest extends AnalyticsTestBase {

	@Test
	public void queueStorageCalls() {
		PostDataDAO.addPostData(activity, new PostDateTable(APPID, "{\"n\":1}", null));
		int second = PostDataDAO.addPostData(activity, new PostDateTable(APPID, "{\"n\":2}", null));
		PostDataDAO.addPostData(activity, new PostDateTable("20002", "{\"n\":3}", null));
		// Three rows over two distinct app ids give two app_id rows.
		assertEquals(2, AppIdDAO.getAll(activity).size());
		assertEquals(3, PostDataDAO.getAll(activity).size());
		assertEquals(2, PostDataDAO.getAllByGameAppID(activity, APPID).size());

		PostDateTable first = PostDataDAO.getAllByGameAppID(activity, APPID).get(0);
		first.setSendType(SendType.FAIL);
		assertEquals(1, PostDataDAO.updataSendtatu(activity, first));
		assertEquals(1, PostDataDAO.getAllByAppIDAndSendStatu(activity, APPID, SendType.FAIL).size());
		// Row one is now FAIL, so the WAIT/SENDING query returns row two; the next line shows the
		// status order does not matter.
		assertEquals("{\"n\":2}", PostDataDAO.getAllByAppIDAndSendStatu(activity, APPID, SendType.WAIT, SendType.SENDING).get(0).getData());
		assertEquals(1, PostDataDAO.getAllByAppIDAndSendStatu(activity, APPID, SendType.SENDING, SendType.WAIT).size());// not the other app's row
		// An empty app id gives null, not an empty list.
		assertNull(PostDataDAO.getAllByAppIDAndSendStatu(activity, "", SendType.WAIT));

		PostDataDAO.deleteBySendType(activity, SendType.FAIL);
		assertEquals(2, PostDataDAO.getAll(activity).size());
		// second is what addPostData returned for row two; deleting by it leaves only the other
		// app's row.
		assertTrue(PostDataDAO.deletePostData(activity, second));
		assertEquals(1, PostDataDAO.getAll(activity).size());
	}
}
