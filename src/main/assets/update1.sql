ALTER TABLE user_warehouse ADD COLUMN level INTEGER;
