/**
 * Runs one player ball's per-frame movement on a 32-column grid of 16-pixel tiles in
 * TriballsCanvas.tiles. Gravity, jumping, wall and floor collision, hazards, special actions and
 * sprite pose and frame selection all happen here. setKind fixes the movement, jump and fall
 * speeds for kinds 1 to 4. spawn converts tile coordinates to pixels and starts a 20-tick respawn
 * phase. The caller sets the input flags before each update, and update clears them at its end.
 * respawn throws the ball back, adds effects and moves the game's selection and camera focus to
 * this hero through TriballsCanvas statics.
 */
public final class Hero
{

	/**
	 * Valid values are 1 to 4, and respawn uses kind_-1 as the balls index.
	 */
	private int kind_;
	public int posX = 0;
	public int posY = 0;
	private int ground_X = 0;
	public int speedX = 0;
	public int speedY = 0;
	private int movementSpeed_;
	private int jumpSpeed_; 
	private int fallSpeed_;
	public int action; //laser/guns/gear
	public int delay;
	public int travel; //0 or 1
	public int attack;
	public int facing;
	public boolean ready;
	public boolean wallHit;
	public boolean active;
	public int frame;
	public int pose;
	private int frame_;
	public boolean respawning;
	private int respawn; 
	public int hurt;
	public boolean grounded;
	public boolean riding;
	public boolean paused;
	private boolean stopped;
	public boolean climbing;
	public boolean wasClimbing;
	public boolean inputUp;
	public boolean inputDown;
	public boolean inputLeft;
	public boolean inputRight;
	public boolean inputAction;
	
	//-------------------------------------------------------------------------------
    /**
    * Set hero kind
    */
	public final void setKind(int _kind)
	{
	   hurt = 0;
       // Any other kind leaves the previous speeds in place.
       switch (kind_ = _kind) 
	   {
		case 1:
		   movementSpeed_ = 3;
		   jumpSpeed_ = 8;
		   fallSpeed_ = 16;
		   break;
		case 2:
		   movementSpeed_ = 4;
		   jumpSpeed_ = 10;
		   fallSpeed_ = 16;
		   break;
		case 3:
		   movementSpeed_ = 2;
		   jumpSpeed_ = 6;
		   // travel is set only for kinds 3 and 4, so kinds 1 and 2 keep whatever travel they had.
		   travel = 1;
		   fallSpeed_ = 16;
		   break;
		case 4:
		   movementSpeed_ = 2;
		   jumpSpeed_ = 2;
		   travel = 0;
		   fallSpeed_ =2;
		   break;
	   }
       facing = 1;
	   pose = 0;
	   inputUp = false;
	   inputDown = false;
	   inputLeft = false;
	   inputRight = false;
	   inputAction = false;	   
	}

	//-------------------------------------------------------------------------------
    /**
    * Set location  
    */
	public final void spawn(int x, int y)
	{
	   // Tile to pixel conversion: x 3 gives 48, and y 5 gives 80-4, which is 76.
	   posX = x << 4;
	   posY = (y << 4)-4; 
       speedY = 0;
	   speedX = 0;
	   paused = false;
	   riding = false;
	   grounded = false;
	   climbing = false;
	   wasClimbing = false;
	   action = 0;
	   hurt = 0;
	   frame = 0;
	   pose = 0;
	   facing = 1;
	   stopped = false;
	   attack = 0;
	   // travel 1 caps falling at 3, which is a slow glide, while travel 0 allows 16.
	   if (travel == 0) fallSpeed_ = 16;
	   else fallSpeed_ = 3;
	   respawning = true;
	   // update counts this down once per tick and keeps respawning true until it reaches 0.
	   respawn = 20;
	   ready = false;
	   active = false;
	   wallHit = false;
	}

	//-------------------------------------------------------------------------------
    /**
    * Respawn hero
    */	
	public final void respawn()
	{
		// Only one respawn runs at a time, and none while switchDelay is still counting down.
		if (respawning || TriballsCanvas.switchDelay > 0) return; 
 	    riding = false;
	    climbing = false;
	    wasClimbing = false;
	    respawning = true;
		hurt = 80;
		TriballsCanvas.switchDelay = 80;
		//player made contact with hazard or went too far
		speedY = -6; //bounce up!
		frame = 0;
		// The knockback always points the way the hero faces.
		if (facing > 0) speedX = 6;
		else speedX = -6;
		TriballsCanvas.particles.add(new Effect(posX, posY+20, (byte) 4, 0));
		TriballsCanvas.particles.add(new Effect(posX, posY-7, (byte) 9, 0));
		// kind_ runs from 1 to 4, so it maps to balls index 0 to 3, and this hero becomes the
		// selected one.
		TriballsCanvas.selectedBall = TriballsCanvas.balls[kind_-1];
		TriballsCanvas.selected = kind_-1;
		TriballsCanvas.focusX = posX;
		TriballsCanvas.focusY = posY;
		TriballsCanvas.playSound(0);
	}
	
	
	//-------------------------------------------------------------------------------
    /**
    * Main Game Logic
    */
	public final void update()
	{
	    int ax = 0;
		int ay = 0;
		int bx = 0;
		int by = 0;

		// A paused hero returns before the input flags are cleared, so they stay set.
		if (paused) return;
		
		// A jump needs ground contact, and riding blocks it.
		if (inputUp)
		    if (grounded && !riding)
			{
			   speedY = -jumpSpeed_;
			}

		// Left wins over right. With no key pressed, friction steps speed toward 0 by 1 per tick,
		// for example 3, 2, 1, 0.
		if (inputLeft)
		    speedX = -movementSpeed_;
		else
		if (inputRight)
	        speedX = movementSpeed_;
		else
		//not pressing key - slow down
        if (speedX > 0)
            speedX--;
        else
        if (speedX < 0)
            speedX++;
		
		// Each action starts only while action is 0, so it cannot restart until the counter below
		// runs out.
		if (inputAction)
	    {
		 	switch(kind_)
		    {
			case 1: //lancer - 1 laser
				if (action == 0 && !climbing)
				{
				   action = 7;
				   pose = 40;
				   if (facing > 0) 
				   {
                      frame = 0;
                      // Owner 0 makes a hero bullet. Its extra of 2 or -2 sets the direction and
                      // picks the Actor sprite row.
                      TriballsCanvas.effects.add(new Actor(0, (byte) 0, posX, posY+7, 2, 0));
				   }
				   else
				   {
					  frame = 24;  
                      TriballsCanvas.effects.add(new Actor(0, (byte) 0, posX, posY+7, -2, 0));
				   }
				   if (grounded || riding) speedY = -4;
				}
				break;
			case 2: //kicker - 2 gear
				if (action == 0 && !climbing)
				{
				   action = 16;
				   if (grounded || riding) speedY = -3;
				}
				break;
			case 3: //gunner - 3 gun
                if (action == 0 && !climbing)
				{
				   action = 7;
				   // Toggles between falling fast, with a cap of 16, and gliding, with a cap of 3.
				   travel = 1-travel;
				   if (travel == 0) fallSpeed_ = 16;
				   else fallSpeed_ = 3;
				}
				break;
			case 4: //flyer - 4 lightning
				break;
			}
		}
		
		
		// Gravity adds 1 per tick until speedY reaches fallSpeed_.
		if (speedY < fallSpeed_) speedY += 1;
		
		// The hitbox spans about 12 pixels. bx rounds up past half a tile: posX 40 gives ax 2,
		// 52>>4 gives 3, and 52%16 is 4, so bx stays 3. ay looks ahead using next tick's speedY.
		ax = posX >> 4;
		if (ax < 0) ax = 0;
 		bx = (posX+12) >> 4;
		if ((posX+12)%16 > 8) bx += 1;
		ay = (posY+speedY+12) >> 4;
		if (ay < 0) ay = 0;
		by = (posY+12) >> 4;
		if ((posY+12)%16 > 8) by += 1;

		
		// The frame advances only every second tick, stepping 0, 24, 48, 72, 96 and wrapping when
		// it reaches 120.
		if (frame_ > 0) frame_--;
		else
		{
		 frame_ = 1;
		 if (grounded || riding)
		 {
		    if (speedX != 0) frame += 24;
		    if (frame > 96) frame = 0;
		 }
		}

		//hit hazard
		if (TriballsCanvas.tiles[ax + (ay<<5)] > 14 && TriballsCanvas.tiles[ax + (ay<<5)] < 17)
			respawn();

		//rising
		if (speedY < 0)
		{
           // While rising, the path is clear only when both columns have tiles above 9 other than
           // 13. Otherwise the upward speed is cancelled.
           if (ay >= 0) 
		   {
			   if (TriballsCanvas.tiles[ax + (ay<<5)] > 9 &&
			       TriballsCanvas.tiles[bx + (ay<<5)] > 9 &&
			       TriballsCanvas.tiles[ax + (ay<<5)] != 13 &&
			       TriballsCanvas.tiles[bx + (ay<<5)] != 13)
			   {
				   grounded = false;
	               frame = 24; //jumping
			   }
               else
	           {
	               speedY = 0;
	           }
           }
           else
	       {
               grounded = false;
	           frame = 24; //jumping
            }
		}
		//Falling
		else
		{
		// Row 32 is past the bottom of the grid.
		if (ay >= 32)
            respawn();
		else     
		if (ay >= 0)
		{
          // The hero lands on a tile of 13 or below under either column.
          if (TriballsCanvas.tiles[ax + ((ay+1)<<5)] > 13 &&
	          TriballsCanvas.tiles[bx + ((ay+1)<<5)] > 13 &&
	          TriballsCanvas.tiles[ax + ((ay+1)<<5)] != 13 &&
              TriballsCanvas.tiles[bx + ((ay+1)<<5)] != 13)
          {
			   if (!riding)
			   {
				  //fell off something
				  grounded = false;
	              frame = 24; //jumping
			   }      
          }
          else
          {
			 if (!grounded && !riding)
	         frame = 0; //standing
			 // Landing faster than 6 shakes the screen. Since gravity caps at fallSpeed_, only a
			 // full 16 fall triggers respawn.
			 if (speedY > 6) TriballsCanvas.shakeTimer = 4;
			 if (speedY > 15) respawn(); //dangerous landing will respawn automatically
			 grounded = true;
			 ground_X = ax;
			 // ground_X moves one column toward a solid neighbor below. It moves twice only if
			 // both neighbors are solid, which returns it to ax.
			 if (ax > 0 && TriballsCanvas.tiles[ax-1 + ((ay+1)<<5)] <= 13) ground_X--;
			 if (ax < 31 && TriballsCanvas.tiles[ax+1 + ((ay+1)<<5)] <= 13) ground_X++;
             speedY = 0;
			 // Snaps onto the floor: ay 4 gives 80-20, which is 60, so the 20-pixel body ends at
			 // the top of row 5.
			 posY = ((ay+1) << 4) - 20;
          }
		}
		else if (!riding)
		{
          grounded = false;
          frame = 24; //jumping
		}
		}
		
		if (speedX < 0) //left
		{
			   pose = 20; //facing left
			   facing = -1;
			   // Wall checks start only after the first tile column. A tile of 9 or below, or 13,
			   // stops the hero once it is within 4 pixels of the tile edge.
			   if (posX > 16 && ay >= 0)
			   {
				 //BREAK ICE
				if (kind_ == 2 && TriballsCanvas.tiles[ax-1 + (ay<<5)] == 13 && posX%16 < 4 && action > 0)
				{
					TriballsCanvas.particles.add(new Effect(ax-1, ay, (byte) 6, 0));
					TriballsCanvas.playSound(5);
					speedX = 2; //bounce off ice
					action = -16; //end gear action
				}
				if (TriballsCanvas.tiles[ax-1 + (ay<<5)] <= 9)
				   if (posX % 16 < 4) 
				   {
                      speedX = 0;
				   }
			       if (TriballsCanvas.tiles[ax-1 + (ay<<5)] == 13)
				   {
					   if (posX % 16 < 4) 
					   {
                          speedX = 0;
					   }
				   }
			 }
			 else if (posX < 16) //hit left edge
			 {
                 speedX = 0;
				 posX = 16;
			 }
		}
		else if (speedX > 0) //facing right
		{
	       pose = 0; //facing right
		   facing = 1;
		   int cx = ax;
		   // cx moves to the next column once the hero is more than 3 pixels into a tile, so the
		   // right side looks one tile further ahead.
		   if (posX % 16 > 3) cx++;
		   if (ay >= 0)
		   {
			 //BREAK ICE
			 if (kind_ == 2 && TriballsCanvas.tiles[cx+1 + (by<<5)] == 13 && posX%16 > 4 && action > 0)
			 {
  				TriballsCanvas.particles.add(new Effect(cx+1, by, (byte) 6, 0));
				TriballsCanvas.playSound(5);
				speedX = -2; //bounce off ice
				action = -16; //end gear action
			 }
			 if (TriballsCanvas.tiles[cx+1 + (ay<<5)] <= 9) 
			   	if (posX % 16 > 4) 
				{
                   speedX = 0;
				}	
			 if (TriballsCanvas.tiles[cx+1 + (ay<<5)] == 13) 
				{
					if (posX % 16 > 4)
					{
                       speedX = 0;
					}
				}
		   }
		} 
		else if (speedX == 0 && grounded) //stopped
		{
		  frame = 0; //standing	
		}

	    //fix flipped horiz/vert
 	    if (pose > 20) 
		{
			if (facing < 0) pose = 20;
			else pose = 0;
			frame = 0;
		}
		
		if (climbing) //swim only for normal hazards
		{
			frame = 120;
			// Alternates the sprite every half tile while swimming.
			if (posY % 16 < 8) pose = 20;
			else pose = 0;
		    if (inputUp)
			{
			  	speedY = -2; //slow swim up
			   grounded = true;
			}
		    else if (inputDown)
			{
		  	   speedY = 2; //slow swim down
			   grounded = true;
			}
			else
                speedY = 0; //treading water
		}

			
		wasClimbing = climbing;
		
		posX += speedX;
		posY += speedY;
		
        // respawning stays true until the counter set by spawn runs out. After that, this line
        // clears it, which reopens respawn.
        if (respawn > 0)
        {
			respawn--;
		    respawning = true;
		}
	    else
		{
			respawning = false;
		}
		
		if (delay > 0) delay--;
		if (attack > 0) attack--;
		
		// A positive action counts down while the action pose is held, and the kicker is forced
		// into a 6-pixel dash. A negative action counts up to 0, flickering frames every 2 ticks
		// and adding an effect every 4.
		if (action > 0)
		{
		 action--;
		 //LANCER
		 if (kind_ == 1)
		 {
          pose = 40;
          if (facing > 0) frame = 0;
		  else frame = 24;
		 }
		 //KICKER
		 if (kind_ == 2)
		 {
          pose = 40;
          if (facing > 0) {frame = 0; speedX = 6;}
		  else {frame = 24; speedX = -6;}
		 }	 
		}
		else if (action < 0)
		{
		  action++;
		  if (kind_ == 2) //KICKER
		  {
			pose = 40;
			  if (TriballsCanvas.tick % 4 < 2) frame = 72;
			  else frame = 48;
			  if (action % 4 == 0) TriballsCanvas.particles.add(new Effect(posX, posY-10, (byte) 10, 0));
		  }
		}
 
	    //GUNNER - LAW OF GRAVITY? HE CAN'T BEAT THAT!
		if (kind_ == 3 && speedY > 0 && travel == 1 && !climbing && !riding) 
		{
			 pose = 40;
   	        if (facing > 0) frame = 48;
		    else frame = 72;
		}
		
		// Inputs last only one tick, so the caller must set them again before every update.
		inputUp = false;
		inputLeft = false;
		inputRight = false;
		inputDown = false;
		inputAction = false;
	}
	

	//-------------------------------------------------------------------------------
    /**
    * Test if touching another object
    */
	public final boolean overlaps(int x, int y)
	{
        // Both boxes are a fixed 20 by 20 with inclusive edges.
        int top = posY;
        int bottom = posY+20;
        int left = posX;
        int right = posX + 20;
	 
        return ((x <= right) && (x+20 >= left) &&  (y <= bottom) && (y+20 >= top));
	}

}
