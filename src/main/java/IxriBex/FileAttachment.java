package IxriBex;

import java.io.File;

public class FileAttachment extends MailAttachment {
   
    private String contentType = "";
    private String contentId = "";
    private String directory = "";

    public FileAttachment(boolean regular, MailMessage ownerMessage) {
        super(regular, ownerMessage);
    }
    
    /**
     * Empty content, with empty encoding, content id, content type and file name.
     */
    public FileAttachment(){
        this(EMPTY_CONTENT, "", "", "", "");
    }
    
    
    /**
	 * Constructor for file mailmessage with content and headers as defined
	 * arguments
	 **/
	public FileAttachment(byte[] fileBytes, String encoding, String contentID, String contentType,
			String fileName) {
		setBytes(fileBytes);
		setEncoding(encoding);
		setFileName(fileName);
		setContentType(contentType);
		setContentId(contentID);

		setPartType(2);
		setDisposition("attachment");
		setEncoding(encoding);
	}
	
	/**
	 * Accepts the bytes to be attached
	 * 
	 * @param value
	 *            the bytes to be attached
	 */
	public void setBytes(byte[] value) {
		setContent(value);
	}


   
	public void setContentType(String value) {
		super.contentType = value;
	}

    /**
     * Sets the encoding for the body part
     * @param encoding - the value to set the encoding
     */
	@Override
    public void setEncoding(String encoding) {
        super.setEncoding(encoding);
        // The encoding value is also used as the charset.
        setCharset(encoding);
    }
    
	/**
     * Returns the actual filename of the attachment
     * 
     * @return file name associated with the attachment
     */
    public String getFileName() {
        // Calls the base version directly. Unlike resolveFileName here, it never saves content or
        // copies to the directory.
        return super.resolveFileName();
    }
    
    /**
     * Returns the actual filename of the attachment.
     * 
     * If a directory is set with {@link #setDirectory(String)}, the file
     * is copied to that directory first.
     * 
     * @return file name associated with the attachment
     */
    public String resolveFileName() {
        // Work happens only while content is not loaded. The content is saved first, so there is a
        // file to name or copy.
        if (!this.loaded) {
	        String fn = this.saveContent();
	        // An empty filePath is replaced by the saved file's name. A filePath that is already
	        // set is kept.
	        if (this.filePath.length() == 0) {
	        	this.filePath = fn;
	        }
        	// An empty directory (the default) means no copy. Otherwise the copy takes the last
        	// segment of filePath, and filePath then points at the copy's absolute path.
        	if (directory.length() > 0) {
        		File from = new File(fn);
        		File toPath = new File(PathUtils.combine(this.directory, new File(this.filePath).getName()));
        		FileUtils.copy(from, toPath);
        		filePath = toPath.getAbsolutePath();
        	} 
        }
        return super.resolveFileName();
    }
    
    public void setContentId(String value) {
        super.contentId = value;
    }

    public void setFileName(String value) {
        assignFileName(value);
    }
    
    public void setDirectory(String dir) {
    	directory  = dir;
    }

}
