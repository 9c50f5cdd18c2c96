/*
 * Holds an AWT Image built from a file's raw bytes, an object read from a serialized stream, or an
 * existing Image, and clamps its size between optional minimum and maximum dimensions. saveMe
 * writes the image as one Base64 line of JPEG data between image tags, after drawing it onto a
 * white RGB buffer. The static loadMe reads such a block back by joining lines until the closing
 * tag. Only the file constructor and the ImageSource path keep the encoded bytes in source.
 */
package ixvaNor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Base64;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class PersistentImage {
	public PersistentImage(File file, Dimension minSize, Dimension maxSize) throws Exception{

	    source = new byte[(int)file.length()];
	    FileInputStream fs = new FileInputStream(file);
	    try {
	        new DataInputStream(fs).readFully(source);
	    }
	    finally {
	        fs.close();
	    }
	    image = Toolkit.getDefaultToolkit().createImage(source);
	    adjustImageSize(minSize,maxSize);

	}

	public PersistentImage(ObjectInputStream os, Dimension minSize, Dimension maxSize) throws Exception{
		Object obj = os.readObject();
		// The stream object is either an ImageSource carrying encoded bytes or, otherwise, is cast
		// to ImageUtil.ImageData, so any other type raises ClassCastException.
		if (obj instanceof ImageSource){
			source = ((ImageSource)obj).getSource();
			image = Toolkit.getDefaultToolkit().createImage(source);
		}
		else {
			image = ((ImageUtil.ImageData)obj).getImage();
		}
	    adjustImageSize(minSize,maxSize);
	}

	public PersistentImage(Image image, Dimension minSize, Dimension maxSize) throws Exception{
		this.image = image;
	    adjustImageSize(minSize,maxSize);
	}

	public Image getImage() {return image;}

	public static PersistentImage loadMe(BufferedReader br, Dimension minIconSize, Dimension maxIconSize) throws IOException, Exception{
	    boolean done = false;
	    StringBuffer buf = new StringBuffer(1000000);

		String curImageStr = new String(buf);
		PersistentImage pi = null;

		while (!done) {
			// read next line
			String curLine = br.readLine();
			if (curLine.startsWith("</Image>")) {
				done = true;
				// The closing-tag line itself is never appended, so only the lines before it are
				// decoded, in a single pass.
				byte[] buffer_decode = Base64.getDecoder().decode(curImageStr);
				Image image = Toolkit.getDefaultToolkit().createImage(buffer_decode);
				pi = new PersistentImage(image, minIconSize,maxIconSize);
			}
			else {
				// Lines are joined with no separator, so the decoder sees one continuous Base64
				// string even if the data was split over several lines.
				curImageStr += curLine;
			}
		}
		return pi; 	
	    
	}
	
    private BufferedImage drawImage(Image image)
    {
        // Create an empty image buffer.
        int width = image.getWidth(null);
        int height = image.getHeight(null);
        // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs. Transparent areas come
        // out white because of the clearRect call and the white drawImage background.
        BufferedImage img = new BufferedImage(width, height,BufferedImage.TYPE_INT_RGB); 
        Graphics2D g2 = img.createGraphics();
        g2.setBackground(Color.white);
        // Clear the background to white
        g2.clearRect(0, 0, width, height);

		// activate anti-aliasing
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

        g2.drawImage(image, 0, 0, Color.white, null);

		g2.dispose();        
        return img;
    }
	
	public void saveMe(BufferedWriter bw) throws IOException{
		bw.write("<Image>\n");
	    	BufferedImage bi = drawImage(image);
	    	ByteArrayOutputStream os = new ByteArrayOutputStream();

	    	// Get an ImageWriter for jpeg format.
	    	ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();

	    	ImageOutputStream ios = ImageIO.createImageOutputStream(os);
	    	try {
	    		writer.setOutput(ios);
	    		// The default write parameters are used, so compression quality is whatever the
	    		// JPEG writer chooses by default.
	    		ImageWriteParam param = writer.getDefaultWriteParam();
	    		// Write the image
	    		writer.write(null, new IIOImage(bi, null, null), param);
	    	}
	    	finally {
	    		ios.close();
	    		writer.dispose();
	    	}
			
		    // The whole JPEG is written as one line, which is the form loadMe's line joining reads
		    // back.
		    String str = Base64.getEncoder().encodeToString(os.toByteArray());
		    bw.write(str+"\n");
		    os.close();
		bw.write("</Image>\n");	    
	}

	private void adjustImageSize(Dimension minSize, Dimension maxSize) throws Exception{
        image = ImageUtil.prepareImage(image);
        int oldw = image.getWidth(null);
        int oldh = image.getHeight(null);
        int w = oldw;
        int h = oldh;
        // Each axis is clamped on its own, so the aspect ratio is not kept. For example, with min
        // 16x16 and max 64x64, a 100x10 image becomes 64x16.
        if (minSize != null) {
            if (w < minSize.width)
                w = minSize.width;
            if (h < minSize.height)
                h = minSize.height;
        }
        if (maxSize != null) {
            if (w > maxSize.width)
                w = maxSize.width;
            if (h > maxSize.height)
                h = maxSize.height;
        }
        // Rescaling happens only when a bound actually changed the width or the height.
        if (w != oldw || h != oldh)
            image = ImageUtil.prepareImage(image.getScaledInstance(w, h, Image.SCALE_SMOOTH));
	}

	private byte[] source = null;
	private Image image = null;
	
	/**
	 * Serializable wrapper for the raw encoded image bytes. The ObjectInputStream constructor
	 * unwraps it.
	 */
	private static class ImageSource implements Serializable{

	    private byte[] source;

	    public ImageSource(byte[] src){
	        source = src;
	    }

	    public byte[] getSource(){
	    	return source;
	    }
	}	

}
