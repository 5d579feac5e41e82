/*
 * Fluent settings holder for an app window: title, icon path, main class name, size, four window
 * flags, and free-form properties keyed without regard to case. Every mutator returns this, so
 * calls can be chained. Decorated defaults to true and the other flags to false, while the string
 * fields and size stay null until set.
 */
package io.syremex.app;

import io.syremex.collections.Map;
import io.syremex.math.dimension.Size;

public class AppManifest
{
	/* Fields ................................... */
	private Map<String,Object> props;
	private Size size;
	private String title;
	private String iconPath;
	private String appMainClass;

	private boolean fullscreen;
	private boolean resizable;
	private boolean decorated;
	private boolean maximized;
	
	/* Constructor .............................. */
	public AppManifest()
	{
		this.fullscreen = false;
		this.resizable = false;
		this.decorated = true;
		this.maximized = false;
	}
	
	/* Mutators ................................. */
	public AppManifest setProperty (String name, Object field)
	{
		if (props == null) {
			props = new Map<>();
		}
		
		// Keys are lowercased, so "Title" and "title" address the same entry; a null name throws
		// NullPointerException.
		props.put (name.toLowerCase(), field);
		
		return this;
	}
	
	public AppManifest title (String title)
	{
		this.title = title;
		
		return this;
	}

	public AppManifest icon (String iconPath)
	{
		return setIcon (iconPath);
	}

	public AppManifest setIcon (String iconPath)
	{
		this.iconPath = iconPath;
		
		return this;
	}

	public AppManifest app (Class<?> app)
	{
		// Primitive types such as int.class are rejected; any other class is stored under its
		// getName() binary name.
		if (app.isPrimitive()) {
			throw new UnsupportedOperationException ("");
		}
		
		return setApp (app.getName());
	}

	public AppManifest app (String app)
	{
		return setApp (app);
	}

	public AppManifest setApp (String app)
	{
		this.appMainClass = app;
		
		return this;
	}

	public AppManifest size (Size size)
	{
		// Copies the width and height into a new Size, so later changes to the argument do not
		// reach the manifest.
		return size (size.width, size.height);
	}

	public AppManifest size (int width, int height)
	{
		this.size = new Size (width, height);

		return this;
	}
	
	public AppManifest resizable()
	{
		return setResizable (true);
	}
	
	public AppManifest setResizable (boolean resizable)
	{
		this.resizable = resizable;
		
		return this;
	}

	public AppManifest decorated()
	{
		return setDecorated (true);
	}
	
	public AppManifest setDecorated (boolean decorated)
	{
		this.decorated = decorated;
		
		return this;
	}

	public AppManifest fullscreen()
	{
		return setFullscreen (true);
	}
	
	public AppManifest setFullscreen (boolean fullscreen)
	{
		this.fullscreen = fullscreen;

		return this;
	}

	public AppManifest maximized()
	{
		return setMaximized (true);
	}
	
	public AppManifest setMaximized (boolean maximized)
	{
		this.maximized = maximized;
		
		return this;
	}
	
	/* Accessors ................................ */
	@SuppressWarnings("unchecked") public <T> T getProperty (String name)
	{
		// The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
		// assigns the result.
		return props == null ? null : (T) props.get (name.toLowerCase());
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getProperty (String name, T defaultValue)
	{
		if (props == null) {
			return defaultValue;
		}
		
		Object value = props.get (name.toLowerCase());
		
		// A missing key and a stored null both yield defaultValue. For example,
		// getProperty("vsync", true) returns true when nothing was set under that key.
		return value == null ? defaultValue : (T) value;
	}
	
	public boolean hasProperty (String name)
	{
		return props != null && props.has (name.toLowerCase()); 
	}

	public Map<String, Object> properties()
	{
		return props;
	}

	/** returns null if not present */
	public String title()
	{
		return title;
	}

	/** returns null if not present */
	public String iconPath()
	{
		return iconPath;
	}
	
	/** returns null if not present */
	public String appMainClass()
	{
		return appMainClass;
	}
	
	public boolean isFullscreen()
	{
		return fullscreen;
	}

	public boolean isMaximized()
	{
		return maximized;
	}
	
	public boolean isResizable()
	{
		return resizable;
	}
	
	public boolean isDecorated()
	{
		return decorated;
	}
	
	/** return null if not present */
	public Size size()
	{
		return size;
	}
}
