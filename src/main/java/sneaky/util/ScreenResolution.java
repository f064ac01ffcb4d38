/*
 * Lists fixed display sizes as width and height pairs, prints each as "WxH", and maps it to an
 * AspectRatio by height over width.
 */
package sneaky.util;

public enum ScreenResolution
{
	r640x360(640,360),
	r640x400(640,400),
	r640x480(640,480),
	r720x576(720,576),
	r800x600(800,600),
	r1024x768(1024,768),
	r1152x864(1152,864),
	r1280x720(1280,720),
	r1280x800(1280,800),
	r1280x1024(1280,1024),
	r1360x768(1360,768),
	r1366x768(1366,768),
	r1440x900(1440,900),
	r1600x1200(1600,1200),
	r1680x1050(1680,1050),
	r1920x1080(1920,1080);
	
	private int width;
	private int height;
	
	ScreenResolution(final int width, final int height)
	{
		this.width = width;
		this.height = height;
	}
	
	public int getWidth()
	{
		return width;
	}
	
	public int getHeight()
	{
		return height;
	}
	
	@Override
	public String toString()
	{
		return width+"x"+height;
	}
	
	/**
	 * A pair matching no predefined ratio exactly, such as 1366x768, yields a new "Custom"
	 * AspectRatio instead of a shared constant.
	 */
	public AspectRatio getAspectRatio()
	{
		return AspectRatio.getAspectRatio(width, height);
	}
}
