/**
 * Builds one moving or timed game object whose hitbox size, sprite sheet offsets, life, speed and
 * stored extra value depend on the type byte, with type 0 bullet, 1 enemy, 2 explosion, 3 coin and
 * 4 laser. Bullet and coin sprites also depend on the owner, TriballsCanvas.world or
 * TriballsCanvas.random. collides tests the object's box, which runs from posX,posY to
 * posX+width,posY+height, against another box. Owner and type decide first whether a test is made
 * at all.
 */
public final class Actor
{

	public int posX;
	public int posY;
	public int width;
	public int height;
	public int offsetX;
	public int offsetY;
	public int extra;
	public int speed;
	public byte type;
	public int owner;
	public int life;
	public boolean active=false;

	
	//-------------------------------------------------------------------------------
    /**
    * Constructor 
    */
	public Actor(int offset, byte actor, int x, int y, int extra_, int maxSpeed)
	{
	
	   // type is assigned inside the switch expression, so every case sees the stored type.
	   switch (type = actor)
	   {
		case 0:  //bullet
		   width = 16;
		   height = 16;
		   owner = offset;
		   extra = extra_;
		   speed = maxSpeed;
		   offsetY = 0;
		   this.posX = x; 
		   this.posY = y; 
		   // Owner 0 marks the hero's bullet, which the lancer fires with extra 2 or -2, so a
		   // positive extra gives sprite row 0 and any other gives row 10.
		   if (owner == 0)
		   {
			   offsetX = 10;
			   width = 16;
			   height = 10;
			   if (extra > 0) offsetY = 0;
			   else offsetY = 10;
			   life = 12;
		   }
		   else 
		   {
			   life = 48;
			   // Other owners pick their sprite by world, and world 2 gets a small 10 by 8 shot.
			   switch (TriballsCanvas.world)
			   {
			   case 2: //fire
				   offsetY = 0;
				   offsetX = 64; 
				   width = 10;
				   height = 8;
				   break;
			   default: //gear
				   offsetY = 0;
				   if (extra != 0)
				   {	
				       offsetX=8;
				       width = 16;
				       height = 8;
				   }
				   else
				   {
					   offsetX = 0;
					   width = 8;
					   height = 16;
				   }
				   break;
			   }
		   }
		   break;
		case 1: //enemy
		   offsetX = 0;
		   width = 12;
		   height = 16;
		   owner = offset;
		   extra = extra_;
		   speed = maxSpeed;
		   offsetY = 16;
		   this.posX = x; 
		   // A positive extra shifts the enemy 10 pixels right of the given x.
		   if (extra > 0) this.posX += 10;
		   this.posY = y; 
		   life = 12;
		   break;
		case 2: //explosion
		   owner = offset;
		   // Offsets are the negated size, so extra_ 20 and maxSpeed 12 give a 20 by 12 box with
		   // offsets -20 and -12.
		   offsetX = -extra_;
		   offsetY = -maxSpeed;
		   width = extra_;
		   height = maxSpeed;
		   extra = 0;
		   speed = 0;
		   this.posX = x; 
		   this.posY = y; 
		   life = 4;
		   break;
		case 3: //coin
		   offsetX = 0;
		   owner = offset;
		   extra = extra_;
		   // Picks sprite row 0 or 8 at random.
		   offsetY = 0+(Math.abs(TriballsCanvas.random.nextInt()) % 2)*8;
		   width = 10;
		   height = 8;
		   this.posX = x; 
		   this.posY = y; 
		   speed = 8;
		   life = 999;
		   break;
		case 4: //laser
		   owner = offset;
		   if (extra_ > 0) offsetY = 0;
		   else offsetY = 10;
		   offsetX = 26;
		   // Shifting by 3 multiplies by 8, so 2 becomes 16 and -2 becomes -16.
		   extra = extra_ << 3;
           width = 16;
		   height = 10;
		   this.posX = x; 
		   this.posY = y; 
		   speed = maxSpeed;
		   life = 14;
		break;
		// life is not set here, so it stays 0.
		default:
		   owner = offset;
		   extra = extra_;
		   speed = maxSpeed;
		   offsetY = 0;
		   width = 16;
		   height = 16;
		   this.posX = x; 
		   this.posY = y; 
		break;
	   }
	}

	//-------------------------------------------------------------------------------
    /**
    * Test if this object is colliding with another
    */
	public final boolean collides(int x, int y, int w, int h, int offset)
	{
        int top = posY;
        int bottom = posY+height;
        int left = posX;
        int right = posX + width;

		//only objects of the given owner collide, any owner when offset is 2
		if (owner != offset && offset != 2) return false;
		else
		//enemies never collide
		if (type == 1) return false;
		
		// Edges are inclusive, so a box with x equal to right still counts as touching.
		return (((x <= right && x+w >= left) &&  (y <= bottom && y+h >= top)));
	}
}
