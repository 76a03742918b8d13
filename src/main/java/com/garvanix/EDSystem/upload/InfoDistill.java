/*
 * Pulls heading fields out of Word (.doc) and PDF documents. Each method extracts the full text
 * into a temporary ".txt" file beside the source, written and read back in GB18030. The lines go
 * into an array ending in null, and a scan collects blocks by marker lines. The returned list
 * holds the page count first, then the pieces found for each marker, and the subject words last.
 * On an I/O error the list is returned with whatever was added so far.
 */
package com.garvanix.EDSystem.upload;

import com.garvanix.EDSystem.util.FileUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.apache.poi.hwpf.extractor.WordExtractor;

/**
 * 读取出文件中的文字内容，将信息分析提取出来,可用于正文分析提取
 * 
 * 
 */
public class InfoDistill {

	/**
	 * 解析word文件提取有用信息
	 * 
	 * @param docUrl
	 *            文件的完整路径
	 */
	public List<Object> transFromWord(String docUrl) {
		List<Object> contentInfos = new ArrayList<Object>();
		try {

			InputStream is = new FileInputStream(docUrl);
			WordExtractor we = new WordExtractor(is);
			String textname = FileUtil.trimExtension(docUrl);
			
			//获取Word内文的页数
			contentInfos.add(we.getSummaryInformation().getPageCount());

			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(textname + ".txt"), "GB18030"));
			out.write(we.getText());
			is.close();

			out.flush();
			out.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(textname + ".txt"), "GB18030"));
			int i = 0;
			String str;
			// Starts with 8024 slots and doubles when only two are left: at i = 8022 it grows to
			// 16048 before storing, so at least two null slots always follow the last line.
			String s[] = new String[8024];
			// 读取文本信息赋值给s[]数组中
			while ((str = in.readLine()) != null) {
				// 数组末尾留出null作为结束标记，下面的循环可能越过第一个null
				if (i == s.length - 2) {
					s = Arrays.copyOf(s, s.length * 2);
				}
				s[i++] = str;
			}
			in.close();
			// 存储关键词
			String ztc = "";
			// 读取分析提取出标题，作者，关键字
			for (int j = 0; s[j] != null; j++) {
				// A line holding only a backspace character marks the block that follows the
				// title.
				if ("\b".equals(s[j])) {
					// 拼接前面的各行
					int l = 0;
					StringBuffer stb = new StringBuffer();
					// k runs from j-2 down to 0, giving j-1 lines s[0] to s[j-2], all lines before
					// the title; with j = 5 that is s[0] to s[3], and the title is s[4].
					for (int k = (j - 1) - 1; k >= 0; k--) {
						stb.append(s[l++]);
					}
					contentInfos.add(stb);

					// 提取标题，标题为作者上一行
					contentInfos.add(s[j - 1]);

					// Moves past the marker line before collecting.
					j++;
					// 读取至空行结束，至少读取一行
					StringBuffer st = new StringBuffer();
					// Appending "" leaves st empty, so leading empty lines are absorbed;
					// collection stops at the first empty line after some text, or at the end.
					for (; s[j] != null && (!"".equals(s[j]) || st.length() == 0); j++) {
						st.append(s[j]);
					}
					contentInfos.add(st.toString());

				}
				// The null check is needed because the collection loop can leave j on the
				// terminating null.
				if (s[j] != null && s[j].indexOf("主题词：") >= 0) {
					// The offset 4 is the length of "主题词：", and a later matching line overwrites
					// an earlier one, so the last one wins.
					ztc = s[j].substring(s[j].indexOf("主题词：") + 4,
							s[j].length());
				}

			}

			// 添加主题词
			contentInfos.add(ztc);
			//删除txt文本使用
			File file = new File(textname + ".txt");
			file.delete();
			return contentInfos;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contentInfos;
	}
	
	/**
	 * 解析PDF文件提取有用信息
	 * 
	 * @param docUrl，文件保存路径
	 */
	public List<Object> transFromPdf(String docUrl) {
		List<Object> contentInfos = new ArrayList<Object>();
		try {
			
			File input = new File(docUrl); // The PDF file from where you would
			// like to extract
			String textname = FileUtil.trimExtension(docUrl);
			File output = new File(
					textname + ".txt"); // The text file where you are going to
			// store the extracted data

			

			PDDocument pd = PDDocument.load(input);
			// Prints the page count to standard output.
			System.out.println(pd.getNumberOfPages());
			// 获取PDF文档页数
			contentInfos.add(pd.getNumberOfPages());
			
			PDFTextStripper stripper = new PDFTextStripper();
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(output), "GB18030"));
			stripper.writeText(pd, wr);
			if (pd != null) {
				pd.close();
			}
			wr.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(textname + ".txt"), "GB18030"));
			// 含〔〕的行
			int fileRow = 0;
			int i = 0;
			String str;
			// 标题结束行
			int titleRow1 = 0;
			// 含全角冒号的行
			int titleRow2 = 0;
			String s[] = new String[8024];
			// 读取文本信息赋值给s[]数组中
			while ((str = in.readLine()) != null) {
				// 数组末尾留出null作为结束标记，下面的循环可能越过第一个null
				if (i == s.length - 2) {
					s = Arrays.copyOf(s, s.length * 2);
				}
				s[i++] = str;
			}
			in.close();
			// 存储关键词
			String ztc = "";
			// 读取分析提取出标题，作者，关键字
			for (int j = 0; s[j] != null; j++) {
				int tf = 0;
				// indexOf > 0 means a line starting with '〔' does not count; such a line is taken
				// as the document number line.
				if (s[j].indexOf('〔') > 0 && s[j].lastIndexOf('〕') > 0) {
					fileRow = j;
					int l = 0;
					StringBuffer stb = new StringBuffer();
					// k runs from j-1 down to 0, so all j lines before the bracket line are
					// joined; with j = 3 that is s[0] to s[2].
					for (int k = j - 1; k >= 0; k--) {
						stb.append(s[l++]);
					}
					contentInfos.add(stb);

					contentInfos.add(s[j]);
					
					j++;
					// titleRow1 ends up as the last line containing '各' before the stop; the scan
					// stops at the first line with '：' after its first character, or at the end of
					// the text.
					while(s[j] != null){
						// 包含“各”的行作为标题结束行
						if(s[j].indexOf('各')>=0){
							titleRow1 = j;
						}
						// 遇到含全角冒号的行结束
						if(s[j].indexOf('：')>0){
							titleRow2 = j;
							break;
						}
						j++;
					}
					// 获取标题，标题有可能包换多行
					StringBuffer stTitle = new StringBuffer();
					tf = fileRow + 1;
					while (tf < titleRow1) {
						stTitle.append(s[tf++]);
					}
					contentInfos.add(stTitle.toString());
				}
				// After the scan stops, j is on the colon line, so that line is checked for
				// subject words too.
				if (s[j] != null && s[j].indexOf("主题词：") >= 0) {
					ztc = s[j].substring(s[j].indexOf("主题词：") + 4,
							s[j].length());
					System.out.println(s[j].substring(s[j].indexOf("主题词：") + 4,
							s[j].length()));
				}

			}

			// 添加主题词
			contentInfos.add(ztc);
			//删除txt文本使用
			File file = new File(textname + ".txt");
			file.delete();
			return contentInfos;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return contentInfos;
	}

}
