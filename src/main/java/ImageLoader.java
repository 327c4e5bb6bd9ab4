import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader
{

	/**
	 * The header data is static, so every instance shares it and each new constructor call
	 * replaces it.
	 */
	private static byte[] trailer;
	private ByteArrayOutputStream baos;

	
	//-------------------------------------------------------------------------------
    /**
    * Constructor   
    */
	public ImageLoader(String file)
	{
		
		try
		{
			baos = new ByteArrayOutputStream();				
			readFrom(file, true);
            // If the header file cannot be read, trailer keeps its earlier value.
            trailer = baos.toByteArray();
			baos.close();
		}
		catch (Exception e) {}
	}

	//-------------------------------------------------------------------------------
    /**
    * Build a PNG from the signature, the given file and the stored header data.
    * @return The image, or null if failed.
    */
    public final Image loadImage(String file2)
    {
	    baos = new ByteArrayOutputStream();				
		try
		{
		    readFrom(file2, false);
            // Any failure while building the image is caught, and null is returned.
            Image image = Image.createImage(baos.toByteArray(), 0, baos.size());
			baos.close();
            return image;
	    }
		catch (Exception e)
        {
          System.out.println(e);
        }		
		    return null;
    }
	
	//-------------------------------------------------------------------------------
    /**
     * Copies a resource into the open stream
	 * @param resource path of the resource to read
	 * @param head true when reading the header data; otherwise a PNG signature is written
	 *             first and the stored header data is inserted after the first 25 bytes
     */
    private void readFrom(String resource, boolean head) 
	{	
		int buffer;
		// A PNG IHDR chunk is 25 bytes, so with the 8-byte signature in front the header data
		// lands at output offset 33, right after IHDR.
		int rp = 25;
		
		try
		{
	        InputStream is =this.getClass().getResourceAsStream(resource);
			if (!head)
			{
                byte[] trailer2 = {(byte)0x89, (byte)'P', (byte)'N', (byte)'G', (byte)'\r', (byte)'\n', (byte)0x1a, (byte)'\n'};
				baos.write(trailer2, 0, 8);
			}
		    while ((buffer = is.read())>=0)
		    {
			    baos.write(buffer);
                if (rp >= 0) rp--;
				if (rp==0 && !head)
				{
                    baos.write(trailer, 0, trailer.length);
					// Marking head as done makes the header data go in only once per image.
					head = true;
				}
            }
			is.close();
		}
		catch (IOException e)
	    {
		    System.out.println(e);
	    }
    }

}
