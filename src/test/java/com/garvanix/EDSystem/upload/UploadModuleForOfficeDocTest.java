/*
 * Uploads sample PDF and Word files from the test resources through UploadModuleForOfficeDoc and
 * checks the reply. The reply holds the new id, a page count, then the extracted text. Types it
 * does not extract give only the id followed by a comma and a space.
 */
package com.garvanix.EDSystem.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvanix.EDSystem.WebAppTestBase;

import java.io.File;

import org.junit.Test;

public class UploadModuleForOfficeDocTest extends WebAppTestBase {

	private static final String CONTENT = ", 江北市人民政府文件, 江政发〔2026〕12号, 关于加强档案管理的通知, 档案 管理 通知";

	// 上传src/test/resources中的通知，文件和记录已保存、临时txt已删除，返回id之后的内容
	private static String uploadNotice(String fileName) throws Exception {
		String answer = upload("UploadModuleForOfficeDoc", fileName,
				read(UploadModuleForOfficeDocTest.class.getResourceAsStream("/" + fileName)));
		// The reply begins with the id, which runs up to the first comma.
		String id = answer.substring(0, answer.indexOf(","));
		assertTrue(new File(UPLOADS, id + fileName.substring(fileName.lastIndexOf("."))).exists());
		assertFalse(new File(UPLOADS, id + ".txt").exists());
		assertNotNull(row(id));
		// Returning the text from the comma on lets each test compare the page count and the
		// extracted text in one string.
		return answer.substring(id.length());
	}

	@Test
	public void pdfContentIsExtracted() throws Exception {
		assertEquals(",1" + CONTENT, uploadNotice("notice.pdf"));
	}

	@Test
	public void docContentIsExtracted() throws Exception {
		// 页数取自文件摘要信息，转换生成的notice.doc中为0
		assertEquals(",0" + CONTENT, uploadNotice("notice.doc"));
	}

	@Test
	public void otherTypesAreNotExtracted() throws Exception {
		String answer = upload("UploadModuleForOfficeDoc", "hello.txt", "hello".getBytes());
		assertTrue(answer, answer.matches("[0-9a-f]{32}, "));
	}
}
