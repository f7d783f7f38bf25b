/*
 * Plain holder for one entry's fields, all kept as strings exactly as given, with a getter and
 * setter for each. It implements Serializable so that a whole entry can be put into an Intent
 * extra and rebuilt by the detail screen. Every field is a String, so default serialization covers
 * the entire object.
 */
package usa.radio.fpcradio.GeneralViews;

import java.io.Serializable;

public class GeneralViewsItem implements Serializable
{
	private String id;
	/**
	 * Seconds since the epoch written as decimal digits; the list adapter parses it with
	 * Long.parseLong and multiplies by 1000.
	 */
	private String date;
	/**
	 * Besides being shown, the title is how the map screen matches a tapped marker back to its
	 * entry.
	 */
	private String title;
	private String shortdescription;
	private String description;
	/**
	 * A path relative to the app domain, which the list adapter prepends before loading.
	 */
	private String image;
	private String form;
	private String events;
	private String eventstart;
	private String eventend;
	private String phone;
	private String email;
	private String location;
	/**
	 * Coordinate text that the map screen splits on a comma; entries that yield fewer than two
	 * parts get no marker.
	 */
	private String rawlocation;
	/**
	 * The list shows a photo or video icon when the matching gallery field is non-empty.
	 */
	private String photogallery;
	private String videogallery;
	private String formtitle;
	private String path;
	private String related;
	private String categoryid;
	private String sliderurl;
	/**
	 * A non-empty value makes the list row show its link icon.
	 */
	private String urls;
	private String authors;
	private String location_name;

	/**
	 * Takes all 24 values by position in field order. Since every parameter is a String, swapped
	 * arguments compile without error and only show up as wrong data.
	 */
	public GeneralViewsItem(String id,
							String date,
							String title,
							String shortdescription,
							String description,
							String image,
							String form,
							String events,
							String eventstart,
							String eventend,
							String phone,
							String email,
							String location,
							String rawlocation,
							String photogallery,
							String videogallery,
							String formtitle,
							String path,
							String related,
							String categoryid,
							String sliderurl,
							String urls,
							String authors,
							String location_name)
	{
		this.id = id;
		this.date	=	date;
		this.title	=	title;
		this.shortdescription	=	shortdescription;
		this.description	=	description;
		this.image	=	image;
		this.form	=	form;
		this.events	=	events;
		this.eventstart	=	eventstart;
		this.eventend	=	eventend;
		this.phone	=	phone;
		this.email	=	email;
		this.location	=	location;
		this.rawlocation	=	rawlocation;
		this.photogallery	=	photogallery;
		this.videogallery	=	videogallery;
		this.formtitle	=	formtitle;
		this.path	=	path;
		this.related = related;
		this.categoryid = categoryid;
		this.sliderurl = sliderurl;
		this.urls = urls;
		this.authors = authors;
		this.location_name = location_name;
	}

	public void setId	(String value) { this.id = value; }
	public void setDate	(String value) { this.date = value; }
	public void setTitle	(String value) { this.title = value; }
	public void setShortDescription(String value) { this.shortdescription = value; }
	public void setDescription	(String value) { this.description = value; }
	public void setImage(String value) { this.image = value; }
	public void setForm(String value) { this.form = value; }
	public void setEvents(String value) { this.events = value; }
	public void setEventStart(String value) { this.eventstart = value; }
	public void setEventEnd(String value) { this.eventend = value; }
	public void setPhone(String value) { this.phone = value; }
	public void setEmail(String value) { this.email = value; }
	public void setLocation(String value) { this.location = value; }
	public void setRawLocation(String value) { this.rawlocation = value; }
	public void setPhotogallery(String value) { this.photogallery = value; }
	public void setVideogallery(String value) { this.videogallery = value; }
	public void setFormtitle(String value) { this.formtitle = value; }
	public void setPath(String value) { this.path = value; }
	public void setRelated(String value) { this.related = value; }
	public void setCategoryid(String value) { this.categoryid = value; }

	public String getId() { return id; }
	public String getDate() { return date; }
	public String getTitle	() { return title; }
	public String getShortDescription() { return shortdescription; }
	public String getDescription() { return description; }
	public String getImage() { return image; }
	public String getForm() { return form; }
	public String getEvents() { return events; }
	public String getEventStart() { return eventstart; }
	public String getEventEnd() { return eventend; }
	public String getPhone() { return phone; }
	public String getEmail() { return email; }
	public String getLocation() { return location; }
	public String getRawLocation() { return rawlocation; }
	public String getVideogallery() { return videogallery; }
	public String getPhotogallery() { return photogallery; }

	/**
	 * Getter and setter casing differ for some fields, such as getFormTitle against setFormtitle,
	 * so callers must use the exact names.
	 */
	public String getFormTitle () { return formtitle; }
	public String getPath() { return path; }
	public String getRelated() { return related; }
	public String getCategoryid() { return categoryid; }


	public void setSliderurl(String sliderurl) { this.sliderurl = sliderurl; }
	public String getSliderurl() { return sliderurl; }

	public void setUrls(String urls){this.urls = urls;}
	public String getUrls(){return urls;}

	public void setAuthors(String authors){this.authors = authors;}
	public String getAuthors(){return authors;}

	public String getLocation_name() { return location_name; }
	public void setLocation_name(String location_name) { this.location_name = location_name; }
}
