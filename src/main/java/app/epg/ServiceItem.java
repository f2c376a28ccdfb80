/*
 * Display item for a service. scale defaults to 1, visible and enabled to true, and the other
 * fields to null; getters expose position, description, image and name.
 */
package app.epg;

public final class ServiceItem {
  
	public String description;
	public String code;
	public String name;
	public String thumbnail;
	public String image;
	public int scale=1;
	public boolean visible=true;
	public boolean enabled=true;
	public Integer position;
  
  public ServiceItem() {}
  
  public final Integer getPosition() {
   
  	return this.position;
  }
  
  public final String getDescription() {
    return this.description;
  }
  
  public final String getImage() {
    return this.image;
  }
  
  public final String getName() {
    return this.name;
  }
}
