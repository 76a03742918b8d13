/*
 * Receives a multipart upload, saves each file part under the web application's document directory
 * with a random name, and records the upload as a row in EDATTACHMENT. doPost hands every request
 * to doGet. doGet parses the body with Commons FileUpload, writes the files, builds an Attachment
 * from the last saved file, turns it into an INSERT run through DBHelper, and prints the new id as
 * the response body. A failed parse or an upload with no file ends the request with no body, and a
 * script extension ends it with 403. Write or database failures surface as ServletException.
 */
package com.garvanix.EDSystem.upload;

import com.garvanix.EDSystem.util.StringUtil;
import com.garvanix.exception.DBException;
import com.garvanix.zapi.DBHelper;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.log4j.Logger;

public class UploadModule extends HttpServlet {
	private static Logger logger = Logger.getLogger(UploadModule.class.getName());
	private static final long serialVersionUID = 1L;
	

    @SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	
    	// getRealPath("") gives the deployed application's root on disk and DOC_LOCATION is
    	// appended as is; file names are later concatenated straight onto savePath, so the result
    	// must end with a separator.
    	String savePath = this.getServletConfig().getServletContext().getRealPath("");
    	savePath=savePath+UploadFileLocation.DOC_LOCATION;
    	File f = new File(savePath);
    	System.out.println(savePath);
    	// mkdirs also creates any missing parent directories; its result is not checked, so a
    	// failure only shows when a write below fails.
    	if(!f.exists()){           
    		f.mkdirs();
    	}        
               //使用Apache文件上传组件处理文件上传步骤：
               //1、创建一个DiskFileItemFactory工厂
               DiskFileItemFactory factory = new DiskFileItemFactory();
               //2、创建一个文件上传解析器
               ServletFileUpload upload = new ServletFileUpload(factory);
               //解决上传文件名的中文乱码
               upload.setHeaderEncoding("utf-8");
               //3、使用ServletFileUpload解析器解析上传数据，解析结果返回的是一个List<FileItem>集合，每一个FileItem对应一个Form表单的输入项
               List<FileItem> list = null;
               try {
                   // A body that cannot be parsed, for instance one that is not multipart, ends
                   // the request here with nothing written to the response.
                   list = upload.parseRequest(request);
               } catch (FileUploadException ex) {
                   return;
               }
               Iterator<FileItem> it = list.iterator();
               FileItem item = null;
               long size=0;
			   String type="",filepath="";
			   // randomfilename and suffix keep the values of the last file saved and are read
			   // again after the loop; randomfilename still being empty there means no file was
			   // saved.
			   String randomfilename="";
			   String suffix = "";
               while(it.hasNext()){
                   item = it.next();
                   //如果不是普通表单字段
                   if(!item.isFormField()){
                         filepath = item.getName();
                         size = item.getSize();
                         type = item.getContentType();
                         System.out.println(size+"B"+" "+type);
                       // A file input left empty in the form arrives with an empty name and is
                       // skipped without being saved.
                       if (filepath == null || filepath.trim().equals("")) {
                           continue;
                       }
                       //扩展名格式：
                       if (filepath.lastIndexOf(".") >= 0) {
                          // suffix keeps the dot and takes the last one, e.g. report.final.pdf
                          // gives .pdf; a name without a dot leaves suffix as it was, which is
                          // empty for the first file.
                          suffix = filepath.substring(filepath.lastIndexOf("."));
                       }
                       //服务器端脚本类型的文件不保存，以免在Web目录下被请求执行
                       if (suffix.toLowerCase().matches(UploadFileLocation.SCRIPT_TYPES)) {
                           // Rejects the whole request as soon as one extension matches
                           // SCRIPT_TYPES; files saved earlier in the loop stay on disk and no row
                           // is inserted.
                           response.sendError(HttpServletResponse.SC_FORBIDDEN, "File type not allowed!");
                           return;
                       }
                       File file = null;
                       do{
                    	   // A UUID without its dashes is 32 hex characters; the loop draws again
                    	   // if a file with that name already exists, so an existing file is not
                    	   // overwritten.
                    	   randomfilename = UUID.randomUUID().toString().replace("-", "");
                    	   //把文件重新命名，生成文件的唯一名称
                    	   file = new File(savePath+randomfilename+suffix);
                       }while(file.exists());
                        try{
                           // Any write failure is rethrown as ServletException, and files already
                           // saved by earlier iterations stay in place.
                           item.write(file);
                         }
                        catch(Exception ex){
                          ex.printStackTrace();
                          throw new ServletException(ex);
                        }    
                   }
               }
               //请求中没有文件时不记录
               if ("".equals(randomfilename)) {
                   return;
               }
                      System.out.println("附件信息"+filepath);
                      System.out.println("附件改名后的信息"+savePath+randomfilename+suffix);
                      System.out.println("文件类型："+suffix);
                      System.out.println("文件大小"+size+"B");
                      
                   //文件已经在服务器端保存好，现在将内容写到数据库中
		   	 	   SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
 			   	   Attachment attachment = new Attachment();
 					
 				   attachment.setAttachmentId(randomfilename);
 				   attachment.setName(filepath);
 			       // Type is the extension without its dot and in its original case, e.g. .PDF
 			       // gives PDF, or empty when the name had no dot.
 			       attachment.setType(suffix.length() > 0 ? suffix.substring(1) : "");
 			       attachment.setUrl(savePath+randomfilename+suffix);
 			       
 			       //附件大小
 			       if(size / (1024 * 1024) < 1){
 			    	   // %02d pads the fraction, so 1034 bytes gives 10*100/1024 = 0 and prints
 			    	   // 1.00KB.
 			    	   String fileSize = size / 1024 + "." + String.format("%02d", size % 1024 * 100 / 1024);
 			    	   fileSize = fileSize + "KB";
 			    	   attachment.setAttachmentSize(fileSize);
 			    	   
 			       } else {
 			    	   String fileSize = size / (1024 * 1024) + "." + String.format("%02d", size % (1024 * 1024) * 100 / (1024 * 1024));
 			    	   fileSize = fileSize + "MB";
 					   
 					   attachment.setAttachmentSize(fileSize);
 			       }
 					
 			       attachment.setDownloadTimes(0);
 			       // UploadTime has minute precision; CREATETIME below is read separately and to
 			       // the second.
 			       attachment.setUploadTime(simpleDateFormat.format(new Date()));
 			       attachment.setFirstDownloadTime(null);
 			       attachment.setLastDownloadTime(null);
 			       attachment.setRemarks("");
 				
 			       //用数据库记录文档信息
                   String saas=StringUtil.objToString(request.getSession().getAttribute("SAAS"));
                   String userIdByLogin=StringUtil.objToString(request.getSession().getAttribute("USERIDBYLOGIN"));//操作人
                   String dateTime=StringUtil.getTime("yyyy-MM-dd HH:mm:ss");	 
                   StringBuffer sql = new StringBuffer();
 				   sql.append("INSERT INTO EDATTACHMENT( ");
 				   sql.append("ATTACHMENTID,NAME,TYPE,URL,DOWNLOADTIMES,UPLOADTIME,FIRSTDOWNLOADTIME,LASTDOWNLOADTIME,REMARKS,ATTACHMENTSIZE, SAAS, USERIDBYLOGIN, CREATETIME");
 				   sql.append(" ) VALUES ( ");
 				   sql.append("'" + attachment.getAttachmentId() + "', ");
 				   // Name, type and URL all carry text from the client's file name and go through
 				   // escapeSql so a quote in them stays inside the literal.
 				   sql.append("'" + escapeSql(attachment.getName()) + "', ");
 				   sql.append("'" + escapeSql(attachment.getType()) + "', ");
 				   sql.append("'" + escapeSql(attachment.getUrl()) + "', ");
 				   sql.append(attachment.getDownloadTimes() + ", ");
 				   sql.append("'" + attachment.getUploadTime() + "', ");
 				   sql.append("'" + attachment.getFirstDownloadTime() + "', ");
 				   sql.append("'" + attachment.getLastDownloadTime() + "', ");
 				   sql.append("'" + attachment.getRemarks() + "', ");
 				   sql.append("'" + attachment.getAttachmentSize() + "', ");
 				   sql.append("'" + saas + "', ");
 				   sql.append("'" + userIdByLogin + "', ");
 				   // CREATETIME is sent as text and converted by the database with to_date, whose
 				   // hh24:mi:ss pattern matches the HH:mm:ss string from StringUtil.getTime.
 				   sql.append("to_date('"+dateTime+"','yyyy-MM-dd hh24:mi:ss')");
 				   sql.append(" )");
 				   
 				   // The INSERT runs only after the file is on disk, so a database failure leaves
 				   // the saved file without a row.
 				   DBHelper dbh=new DBHelper();
 				   try {
 					   dbh.execute(sql.toString());
 					   logger.info("插入成功......");
 				   } catch (DBException e1) {
 					   logger.info("附件信息插入失败......");
 					   e1.printStackTrace();
 					   throw new ServletException(e1);
 				   } catch (SQLException e) {
 					   logger.info("附件信息插入失败......");
 					   e.printStackTrace();
 					   throw new ServletException(e);
 				   }
                         
                   // The body is only the 32-character id of the new row.
                   response.getWriter().print(attachment.getAttachmentId());
    }

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		    // POST and GET go through the same upload code.
		    doGet(request,response);
	}

	//转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubling each single quote keeps the value inside a SQL string literal, e.g. it's
		// becomes it''s; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

}
