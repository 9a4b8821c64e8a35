/*
 * Supplies a spreadsheet reader with workbook content from one of three backings: a zip archive
 * opened over a temporary copy of the workbook, a folder of already extracted parts, or a binary
 * BIFF handle. prepareTempCopy sets up the archive and setFolderPath sets the folder. openStream
 * and dumpZipFiles check the archive first and use the folder only when no archive exists. destroy
 * closes the archive and deletes the temporary copy only if the copy succeeded. Errors go to the
 * SheetContext passed to the constructor.
 */
package com.IxraNia;

import app.office.io.BiffInput;
import com.tencent.mtt.external.reader.utils.FileUtils2;
import a.f.sheet.SheetContext;
import app.document.sheet.zip.ZipArchive;

import app.document.util.DocError;
import app.document.util.DocException;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 多表格文件数据源
 */
public class WorkbookSource {
    private String sourcePath = null;
    private String folderPath = null;
    private String outputPath = null;
    /**
     * Set only by prepareTempCopy and cleared by destroy; while set it takes precedence over
     * folderPath.
     */
    private ZipArchive zipArchive = null;
    /**
     * Created once by ensureFileHandle and then kept for every later call, whatever path that call
     * passes.
     */
    private BiffInput fileHandle = null;
    /**
     * Set by destroy and read only in the diagnostic message of dumpZipFiles.
     */
    private boolean destroyed = false;
    /**
     * True only when prepareTempCopy copied the source to outputPath; destroy deletes outputPath
     * only in that case.
     */
    private boolean tempCopied = false;
    private SheetContext errorSink = null;

    /**
     * 构造函数
     */
    public WorkbookSource(SheetContext ec) {
        errorSink = ec;
    }

    public void destroy() {
        destroyed = true;
        if (zipArchive != null) {
            zipArchive.close();
            zipArchive = null;
            // The tempCopied check matters because after a failed copy outputPath holds the
            // original workbook path, which must not be deleted.
            if(tempCopied && !TextUtils.isEmpty(outputPath)){
                File tmpFile = new File(outputPath);
                if(tmpFile.exists()){
                    try {
                        FileUtils2.delete(tmpFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * 设置Excel文件路径
     */
    public void setSourcePath(String path) {
        sourcePath = path;
    }

    /**
     * 获取要打开的文件句柄，用于二进制方式读取
     *
     */
    public BiffInput getFileHandle() {
        return fileHandle;
    }

    /**
     * 用于二进制方式读取Biff的文件句柄
     *
     */
    public void ensureFileHandle(String path) throws DocException {
        // Only the first path counts: a later call with a different path keeps the existing
        // handle.
        if (fileHandle == null) {
            fileHandle = new BiffInput(path);
        }
    }

    /**
     * 获取要打开的文件名
     *
     */
    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * 设置文件夹路径，当是非zip文件，xlsx压缩内容解压缩到的文件路径
     *
     */
    public void setFolderPath(String path) throws DocException {
        folderPath = path;
    }

    /**
     * 设置交换文件夹，用于临时文本保存处理文件
     */
    public void prepareTempCopy(String basePath,String path) throws DocException {
        // The path joins the swap folder, a ".tmp_" prefix, the name from FileUtils2.getFileName
        // and the current milliseconds, so names differ as the clock moves on.
        outputPath = path + File.separator + ".tmp_" + FileUtils2.getFileName(basePath) + "_" + System.currentTimeMillis() + ".xlsx";
        File sourceFile = new File(basePath);
        File outputFile = new File(outputPath);
        try {
            // A leftover file with the same name is removed so the copy starts from an empty
            // target.
            if (outputFile.exists()) {
                FileUtils2.delete(outputFile);
            }
            FileUtils2.copy(sourceFile, outputFile);
            tempCopied = true;
        } catch (IOException e) {
            // If the delete or the copy fails, the archive reads the original file in place, and
            // tempCopied stays false so destroy leaves that file alone.
            outputPath = basePath;
            tempCopied = false;
            e.printStackTrace();
        }
        // The archive is created in both branches, so from here until destroy, openStream and
        // dumpZipFiles take the zip path.
        zipArchive = new ZipArchive(errorSink);
        zipArchive.setPath(outputPath);
    }

    /**
     * 以流的形式打开文件内容
     *
     * @param  path 打开的文件名称所在路径
     * @return  打开的文件流
     *
     */
    public InputStream openStream(String path) {
        InputStream retInput = null;

        // A null or empty name returns null without touching either backing.
        if (path == null || path.isEmpty()) {
            return null;
        }

        if (zipArchive != null) {
            retInput = zipArchive.openEntry(path);
            // The name is tried as given first, and the leading slash is stripped only on a miss,
            // so "/xl/a.xml" also finds "xl/a.xml".
            if(retInput==null && path.startsWith("/")){
                retInput = zipArchive.openEntry(path.substring(1));
            }
        } else if (folderPath != null) {
            try {
                // The name is appended under folderPath; a missing file prints the trace and
                // returns null, so callers must check for null.
                final String fileName = folderPath + File.separator + path;
                retInput = new FileInputStream(fileName);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return retInput;
    }

    /**
     * 将压缩内容转储到目标文件夹
     *
     * @param dstPath 转储到的文件夹路径
     */
    public int dumpZipFiles(String dstPath, boolean legacy) {
        int nErrCode = DocError.ERROR_CODE_90037.getErrorCode();
        if (zipArchive != null) {
        	
        	File targetFile = new File(dstPath);
        	
        	// An existing directory counts as success (0) and is not dumped again unless legacy is
        	// set; with legacy set, or when a plain file sits at dstPath, it is deleted and the
        	// archive is dumped afresh.
        	if (targetFile.exists()) {
        		if (legacy || !targetFile.isDirectory()) {
        			try {
       					FileUtils2.delete(targetFile);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
        		} else {
            		return 0;
            	}
        	}
        	
            try {
    			targetFile.mkdirs();
                // dump all new files
                nErrCode = zipArchive.dump(dstPath);
                // A non-zero dump result deletes the partly written folder, so a later call cannot
                // mistake it for a finished dump by the directory check above.
                if (nErrCode != 0 ) {
                	FileUtils2.delete(targetFile);
                }
                return nErrCode;
            } catch (IOException e) {
                e.printStackTrace();
                errorSink.reportError(DocError.ERROR_CODE_90021, "dumpZipFiles IOException:"+e.getMessage());
                nErrCode = DocError.ERROR_CODE_90021.getErrorCode();//io error
            } catch (Throwable th) {
                errorSink.reportError(DocError.ERROR_CODE_90022, "dumpZipFiles Exception:"+th.getMessage());
                nErrCode = DocError.ERROR_CODE_90022.getErrorCode();//unexpected something
            }
        } else if (folderPath != null) {
        	// Folder backing: the extracted folder is copied to dstPath and the call returns 0.
        	File sourceFile = new File(folderPath);
            File targetFile = new File(dstPath);
            try {
				FileUtils2.copy(sourceFile, targetFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
            return 0;
        }

        // Reached when neither backing is set or after the zip branch catches an exception; it
        // reports 90022 with the state of both fields and the destroyed flag.
        errorSink.reportError(DocError.ERROR_CODE_90022, "dumpZipFiles unexpected, mZipUtil not null:"+(zipArchive==null)
                    +" mFolderPath not null:"+(folderPath==null)+" destroy:"+destroyed);
        nErrCode = DocError.ERROR_CODE_90022.getErrorCode();//unexpected something

        return nErrCode;
    }

}
