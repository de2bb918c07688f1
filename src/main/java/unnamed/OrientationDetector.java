package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and magnetic field and reports through the callback when the device
 * rests on or leaves one chosen side. It holds a sensor registration until close() is called.
 */
public final class OrientationDetector {
	// Store the reference to the SensorManager Service
	private SensorManager sensorManager = null;
	int flipCount = 0;
	private OrientationCallback callback = null;
	SensorListener sensorListener = null;
	boolean muteIfFaceDown = false;
	boolean onDesiredSide = false;
	
	/**
	 * Registers our orientation listener with the sensor manager.
	 * Passing in a Side object allows us to specify which side we want to detect (only one side can be detected at once)
	 * 
	 * @param sensorManager The sensor manager from the service that we will use
	 */
	public OrientationDetector(SensorManager sensorManager, Side desiredSide, OrientationCallback cb){
		this(sensorManager, desiredSide, false, cb);
	}
	
	/**
	 * With a null sensor manager nothing is set up: no listener, no callback, and close() does
	 * nothing. If either sensor is missing, the callback is still stored but never fires, because
	 * no events arrive.
	 */
	public OrientationDetector(SensorManager sensorManager, Side desiredSide, boolean muteIfAlreadyFacedown, OrientationCallback cb){
		if(sensorManager!=null){
			this.sensorManager = sensorManager;
			sensorListener = new SensorListener(desiredSide);
			Sensor sensorTypeAccelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor sensorTypeMagneticField = this.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	 
			if(sensorTypeAccelerometer != null && sensorTypeMagneticField != null){
				// Both sensors go to the same listener, which needs a reading from each before it
				// can work out an orientation.
				this.sensorManager.registerListener(sensorListener, sensorTypeAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
				this.sensorManager.registerListener(sensorListener, sensorTypeMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
			}else{
				Logger.debug("Orientation listener not supported!");
			}
			callback = cb;
			flipCount = 0;
			muteIfFaceDown = muteIfAlreadyFacedown;
		}
	}

	/**
	 * Unregisters the listener from every sensor it was registered for. It is a no-op when the
	 * detector was built with a null sensor manager.
	 */
	public final void close(){
		if(sensorManager!=null){
	        Logger.info("OrientationListener.close()");
			sensorManager.unregisterListener(sensorListener);
		}
	}
	
	public enum Side {
		TOP, BOTTOM, LEFT, RIGHT,
	}
        
        public interface OrientationCallback{
            public void onSideReached();
            public void onSideLeft();
        }
	
	/**
	 * The listener that listen to events from the orientation listener
	 */
	final class SensorListener implements SensorEventListener{
		
		private float gravity[];	// Used to store the values of gravity
		private float geomagnetic[];	// Used to store values of the GeoMagnetic Field
		
		private float pitch;			// Rotation around X-axis
		private float roll;			// Rotation around Y-axis
		
		float[] rotationMatrix = new float[16];
		private Side currentSide = null;
		private Side previousSide = null;
		
		private Side desiredSide;
		
		/**
		 * We set the desiredSide value here
		 * 
		 * @param desiredSide An enumerated Side type to declare what side we want to detect.
		 */
		public SensorListener(Side desiredSide){
			this.desiredSide = desiredSide;
		}
		
		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy){
		}
		
		/**
		 * Keeps the latest copy of each sensor's values. Every event of either type then
		 * recomputes the orientation and may fire the callback.
		 */
		@Override
		public final void onSensorChanged(SensorEvent event){
			// Here we retrieve a copy of the values from the accelerometer sensor and magnetic field sensor
			if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
				gravity = event.values.clone();
			
			if(event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
				geomagnetic = event.values.clone();
			
			// If gravity and geomagnetic are not null at the same time then we can attempt to retrieve
			// an orientation
			if(gravity != null && geomagnetic != null){
				float[] R = new float[16];
				float[] I = new float[16];
				// A false result leaves R unusable, but it is still remapped below. Only the
				// success check keeps that output from being used.
				boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
				
				// We use the remapCoordinate System so that we don't have to work with the device oriented
				// as it first was rotated through 90* in the x-axis.
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, rotationMatrix);
				
				// If we had a problem retrieving the rotation matrix then the values will all be still 0's
				// and so we won't get an orientation
				if(success){
					float[] orientation = new float[3];
					orientation = SensorManager.getOrientation(rotationMatrix, orientation);
					pitch = orientation[1];
					roll = orientation[2];
					// getOrientation returns radians. For example, a pitch of -1.5 rad is about
					// -86 degrees, which falls in the TOP range.
					double pitchDegrees = Math.toDegrees(pitch);
					double rollDegrees = Math.toDegrees(roll);
					
					// If device is on TOP ( "pitch" between -105 and -80 )
					if(pitchDegrees < -80 && pitchDegrees > -105){
						currentSide = Side.TOP;
					}
					// If device is on BOTTOM ( "pitch" between 45 and 135 )
					else if(pitchDegrees > 45 && pitchDegrees < 135 ){
						currentSide = Side.BOTTOM;
					}
					// If device is on RIGHT ( "roll" above 45 )
					else if(rollDegrees > 45){
						currentSide = Side.RIGHT;
					}
					// If device is on LEFT side ( "roll" below -45 )
					else if(rollDegrees < -45){
						currentSide = Side.LEFT;
					}
					// Flat, so on no side: the next side reached counts as a change again
					else{
						currentSide = null;
						previousSide = null;
					}
					
                                        // In this mode the callback fires on every sensor event,
                                        // not only on changes. onSideReached or onSideLeft may
                                        // repeat many times a second, and the logs print only on
                                        // the first transition.
                                        if(muteIfFaceDown){
                                            if(currentSide!=null && desiredSide.equals(currentSide)){
                                                    if(!onDesiredSide){
                                                        Logger.debug(String.format("isMuteIfAlreadyFacedown && current(%1$s)", currentSide));
                                                    }
                                                    if(callback!=null){
                                                            if(!onDesiredSide){
                                                                Logger.debug("orient: isOnDesiredSide ...");
                                                            }
                                                            callback.onSideReached();
                                                            onDesiredSide = true;
                                                    }
                                            }else{
                                                    if(callback!=null){
                                                            if(onDesiredSide){
                                                                Logger.debug("orient: isNotOnDesiredSide ...");
                                                            }
                                                            callback.onSideLeft();
                                                            onDesiredSide = false;
                                                    }
                                            }
                                        }
                                        
                                        // Without muteIfFaceDown, leaving the desired side (for
                                        // another side or for none) is reported once.
                                        if(!muteIfFaceDown && onDesiredSide && !desiredSide.equals(currentSide) && callback!=null){
                                                callback.onSideLeft();
                                                onDesiredSide = false;
                                        }

                                        // Transitions are handled only when the side changes.
                                        // previousSide starts as null, so the first classified
                                        // side always counts as a change.
                                        if(currentSide!=null && !currentSide.equals(previousSide)){
						Logger.debug(String.format("old(%2$s), current(%1$s)", currentSide, previousSide));
						
						switch(currentSide){
							case TOP:
								// If what we desire is the top side then lets inform our Callback function
								
								if(desiredSide == Side.TOP){
                                                                    // flipCount is 0 only on the first change. Without
                                                                    // muteIfFaceDown, starting out already on the
                                                                    // desired side reports onSideLeft instead of
                                                                    // onSideReached. The user has to leave that side and
                                                                    // return before it is reported as reached.
                                                                    if(muteIfFaceDown || flipCount!=0){
									hasReachedDesiredSide();
                                                                    }
                                                                    else{
                                                                        if(callback!=null){
                                                                                if(onDesiredSide){
                                                                                    Logger.debug("orient: isNotOnDesiredSide ...");
                                                                                }
                                                                                callback.onSideLeft();
                                                                                onDesiredSide = false;
                                                                        }
                                                                    }
								}
								break;
							
							case BOTTOM:
								// If what we desire is the bottom side then lets inform our Callback function
								if(desiredSide == Side.BOTTOM){
                                                                    if(muteIfFaceDown || flipCount!=0){
									hasReachedDesiredSide();
                                                                    }
                                                                    else{
                                                                        if(callback!=null){
                                                                                if(onDesiredSide){
                                                                                    Logger.debug("orient: isNotOnDesiredSide ...");
                                                                                }
                                                                                callback.onSideLeft();
                                                                                onDesiredSide = false;
                                                                        }
                                                                    }
								}
								break;
								
							case LEFT:
								// If what we desire is the left side then lets inform our Callback function
								if(desiredSide == Side.LEFT){
                                                                    if(muteIfFaceDown || flipCount!=0){
									hasReachedDesiredSide();
                                                                    }
                                                                    else{
                                                                        if(callback!=null){
                                                                                if(onDesiredSide){
                                                                                    Logger.debug("orient: isNotOnDesiredSide ...");
                                                                                }
                                                                                callback.onSideLeft();
                                                                                onDesiredSide = false;
                                                                        }
                                                                    }
								}
								break;
							
							case RIGHT:
								// If what we desire is the right side then lets inform our Callback function
								if(desiredSide == Side.RIGHT){
                                                                    if(muteIfFaceDown || flipCount!=0){
									hasReachedDesiredSide();
                                                                    }
                                                                    else{
                                                                        if(callback!=null){
                                                                                if(onDesiredSide){
                                                                                    Logger.debug("orient: isNotOnDesiredSide ...");
                                                                                }
                                                                                callback.onSideLeft();
                                                                                onDesiredSide = false;
                                                                        }
                                                                    }
								}
								break;

                            default:
                                break;
						}
						// Update the state
						previousSide = currentSide;
                        // Counts side changes, not sensor events. After the first change it is
                        // non-zero, so later arrivals at the desired side are reported as reached.
                        flipCount++;
				    }
				}
			}
		}
		
		/**
		 * Reports arrival and marks the state. This does nothing when no callback was given, so
		 * onDesiredSide then stays false.
		 */
		private void hasReachedDesiredSide(){
                    if(callback!=null){
                        if(!onDesiredSide){
                            Logger.debug("orient: isOnDesiredSide ...");
                        }
                        callback.onSideReached();
                        onDesiredSide = true;
                    }
		}
	}
}
